package com.fr.general;

import java.awt.Color;
import java.awt.Font;

/**
 * A font with the extra attributes a cell text needs: foreground color, underline line style,
 * strikethrough, shadow, superscript and subscript. An FRFont is immutable: applyX returns a new font.
 */
public class FRFont extends Font {

    /** the default font name */
    public static final String DEFAULT_FONTNAME = "SimSun";
    /** the default font size in points */
    public static final int DEFAULT_FONTSIZE = 9;

    /**
     * One shared default is enough because an FRFont never changes after it is built.
     */
    private static final FRFont DEFAULT = new FRFont(DEFAULT_FONTNAME, Font.PLAIN, DEFAULT_FONTSIZE, Color.BLACK, 0,
            false, false, false, false);

    private final Color foreground;
    /** the underline line style (a border line style constant), 0 for none */
    private final int underline;
    private final boolean strikethrough;
    private final boolean shadow;
    private final boolean superscript;
    private final boolean subscript;

    private FRFont(String name, int style, float size, Color foreground, int underline, boolean strikethrough,
                   boolean shadow, boolean superscript, boolean subscript) {
        // Font takes a whole size, so it gets a rounded one. For 10.5, getSize gives 11.
        super(name == null ? DEFAULT_FONTNAME : name, style, Math.round(size));
        // The exact float is put back in Font's pointSize, so getSize2D still gives 10.5.
        this.pointSize = size;
        // A null color becomes black, so equals, hashCode and toString can always use it.
        this.foreground = foreground == null ? Color.BLACK : foreground;
        this.underline = underline;
        this.strikethrough = strikethrough;
        this.shadow = shadow;
        this.superscript = superscript;
        this.subscript = subscript;
    }

    /**
     * @return the default font: SimSun, plain, 9pt, black
     */
    public static FRFont getInstance() {
        return DEFAULT;
    }

    public static FRFont getInstance(String name, int style, float size) {
        // A black font with no underline, strikethrough, shadow, superscript or subscript.
        return new FRFont(name, style, size, Color.BLACK, 0, false, false, false, false);
    }

    public static FRFont getInstance(String name, int style, float size, Color foreground, int underline,
                                     boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
        return new FRFont(name, style, size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }


    public Color getForeground() {
        return foreground;
    }

    public int getUnderline() {
        return underline;
    }

    public boolean isStrikethrough() {
        return strikethrough;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isSuperscript() {
        return superscript;
    }

    public boolean isSubscript() {
        return subscript;
    }

    /**
     * The size shown on a device of the given resolution (dots per inch), the point size times resolution / 72.
     */
    public float getShowSize(int resolution) {
        // At 96 dots per inch, a 9pt font shows at 9 * 96 / 72 = 12.
        return getSize2D() * resolution / 72f;
    }

    /**
     * A null name gives DEFAULT_FONTNAME.
     */
    public FRFont applyName(String name) {
        return new FRFont(name, getStyle(), getSize2D(), foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applySize(float size) {
        return new FRFont(getName(), getStyle(), size, foreground, underline, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyForeground(Color color) {
        return new FRFont(getName(), getStyle(), getSize2D(), color, underline, strikethrough, shadow, superscript, subscript);
    }

    /**
     * A line style of 0 removes the underline.
     */
    public FRFont applyUnderline(int lineStyle) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, lineStyle, strikethrough, shadow, superscript, subscript);
    }

    public FRFont applyStrikethrough(boolean value) {
        return new FRFont(getName(), getStyle(), getSize2D(), foreground, underline, value, shadow, superscript, subscript);
    }




    public boolean equals(Object o) {
        // Font.equals compares the name, style and size. The extra attributes are compared below.
        if (!(o instanceof FRFont) || !super.equals(o)) {
            return false;
        }
        FRFont f = (FRFont) o;
        return foreground.equals(f.foreground) && underline == f.underline && strikethrough == f.strikethrough
                && shadow == f.shadow && superscript == f.superscript && subscript == f.subscript;
    }

    public int hashCode() {
        // Only fields that equals also compares go in, so equal fonts get equal hashes.
        return super.hashCode() * 31 + foreground.hashCode() + underline;
    }

    public String toString() {
        return "FRFont[name=" + getName() + ",style=" + getStyle() + ",size=" + getSize2D() + ",foreground=" + foreground
                + ",underline=" + underline + "]";
    }
}
