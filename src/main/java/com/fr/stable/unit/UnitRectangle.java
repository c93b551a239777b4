package com.fr.stable.unit;

import java.io.Serializable;

/**
 * A rectangle whose position and size are lengths.
 */
public class UnitRectangle implements Serializable, Cloneable {

    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    /**
     * Every field must be non-null, because equals and hashCode call methods on them.
     */
    public UnitRectangle() {
        this(UNIT.ZERO, UNIT.ZERO, UNIT.ZERO, UNIT.ZERO);
    }

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public UnitRectangle(UnitRectangle r) {
        // Shares the UNIT objects of r; the fields are public, so reassigning one in either
        // rectangle leaves the other unchanged.
        this(r.x, r.y, r.width, r.height);
    }


    public UNIT getX() {
        return x;
    }

    public UNIT getY() {
        return y;
    }

    public UNIT getWidth() {
        return width;
    }

    public UNIT getHeight() {
        return height;
    }


    public boolean equals(Object o) {
        if (!(o instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) o;
        // Compares FU, so a side given in MM equals the same length given in PT.
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        // Distinct multipliers mean swapping sides, such as x and y, usually changes the hash.
        return x.hashCode() ^ (y.hashCode() * 7) ^ (width.hashCode() * 31) ^ (height.hashCode() * 127);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the four UNIT objects.
        return super.clone();
    }

    public String toString() {
        return "UnitRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
