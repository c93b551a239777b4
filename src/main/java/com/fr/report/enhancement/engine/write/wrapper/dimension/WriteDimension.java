package com.fr.report.enhancement.engine.write.wrapper.dimension;

/**
 * A pixel box of a cell or block on the write page: left, top, width and height.
 */
public class WriteDimension {
    /**
     * The box is mutable and equals and hashCode read its fields, so a box held in a hash set or
     * used as a map key must not be changed through the setters.
     */
    private int left;
    private int top;
    private int width;
    private int height;

    public WriteDimension(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Always returns a new box, never a shared one.
     */
    public static WriteDimension valueOf(int left, int top, int width, int height) {
        return new WriteDimension(left, top, width, height);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Whether the box can be seen: a box of a hidden (zero size) column or row cannot.
     */
    public boolean visible() {
        // Negative sizes also count as not visible.
        return width > 0 && height > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WriteDimension)) {
            return false;
        }
        WriteDimension that = (WriteDimension) o;
        return left == that.left && top == that.top && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal boxes hash alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
