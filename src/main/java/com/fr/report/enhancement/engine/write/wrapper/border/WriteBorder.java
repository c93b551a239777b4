package com.fr.report.enhancement.engine.write.wrapper.border;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;

import java.awt.Color;

/**
 * The four borders of a cell as the write page draws them: a line style (one of the Style.LINE_
 * constants) and a color for each side.
 */
public class WriteBorder {
    /**
     * Every side starts with no line and a null color, which is what valueOf returns for a null
     * style.
     */
    private int leftBorder = Style.LINE_NONE;
    private int rightBorder = Style.LINE_NONE;
    private int topBorder = Style.LINE_NONE;
    private int bottomBorder = Style.LINE_NONE;
    private Color leftBorderColor;
    private Color rightBorderColor;
    private Color topBorderColor;
    private Color bottomBorderColor;

    public WriteBorder() {
    }

    /**
     * The borders the style gives; a null style has none.
     */
    public static WriteBorder valueOf(Style style) {
        // A null style gives this default border instead of failing.
        WriteBorder border = new WriteBorder();
        if (style != null) {
            border.setLeft(style.getBorderLeft(), style.getBorderLeftColor());
            border.setRight(style.getBorderRight(), style.getBorderRightColor());
            border.setTop(style.getBorderTop(), style.getBorderTopColor());
            border.setBottom(style.getBorderBottom(), style.getBorderBottomColor());
        }
        return border;
    }

    public int getLeftBorder() {
        return leftBorder;
    }

    public Color getLeftBorderColor() {
        return leftBorderColor;
    }

    /**
     * Line and color are set as a pair, so a side never keeps the color of a line it no longer
     * has. A null color is stored as given.
     */
    public void setLeft(int line, Color color) {
        this.leftBorder = line;
        this.leftBorderColor = color;
    }

    public int getRightBorder() {
        return rightBorder;
    }

    public Color getRightBorderColor() {
        return rightBorderColor;
    }

    public void setRight(int line, Color color) {
        this.rightBorder = line;
        this.rightBorderColor = color;
    }

    public int getTopBorder() {
        return topBorder;
    }

    public Color getTopBorderColor() {
        return topBorderColor;
    }

    public void setTop(int line, Color color) {
        this.topBorder = line;
        this.topBorderColor = color;
    }

    public int getBottomBorder() {
        return bottomBorder;
    }

    public Color getBottomBorderColor() {
        return bottomBorderColor;
    }

    public void setBottom(int line, Color color) {
        this.bottomBorder = line;
        this.bottomBorderColor = color;
    }

    /**
     * Two borders are equal only when all four lines and all four colors match, and hashCode must
     * stay in step with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WriteBorder)) {
            return false;
        }
        WriteBorder that = (WriteBorder) o;
        return leftBorder == that.leftBorder && rightBorder == that.rightBorder
                && topBorder == that.topBorder && bottomBorder == that.bottomBorder
                && ComparatorUtils.equals(leftBorderColor, that.leftBorderColor)
                && ComparatorUtils.equals(rightBorderColor, that.rightBorderColor)
                && ComparatorUtils.equals(topBorderColor, that.topBorderColor)
                && ComparatorUtils.equals(bottomBorderColor, that.bottomBorderColor);
    }

    @Override
    public int hashCode() {
        int result = leftBorder;
        result = 31 * result + rightBorder;
        result = 31 * result + topBorder;
        result = 31 * result + bottomBorder;
        result = 31 * result + (leftBorderColor != null ? leftBorderColor.hashCode() : 0);
        result = 31 * result + (rightBorderColor != null ? rightBorderColor.hashCode() : 0);
        result = 31 * result + (topBorderColor != null ? topBorderColor.hashCode() : 0);
        result = 31 * result + (bottomBorderColor != null ? bottomBorderColor.hashCode() : 0);
        return result;
    }
}
