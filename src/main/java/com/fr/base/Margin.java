package com.fr.base;

import com.fr.stable.unit.UNIT;

import java.io.Serializable;

/**
 * The four page margins.
 */
public class Margin implements Serializable, Cloneable {

    /**
     * Never null: the constructor and every setter map null to UNIT.ZERO, so equals and hashCode
     * need no null checks.
     */
    private UNIT top = UNIT.ZERO;
    private UNIT left = UNIT.ZERO;
    private UNIT bottom = UNIT.ZERO;
    private UNIT right = UNIT.ZERO;

    public Margin() {
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        setTop(top);
        setLeft(left);
        setBottom(bottom);
        setRight(right);
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top == null ? UNIT.ZERO : top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left == null ? UNIT.ZERO : left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom == null ? UNIT.ZERO : bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right == null ? UNIT.ZERO : right;
    }

    /**
     * Shallow copy: the clone holds the same four UNIT objects as this margin.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) o;
        return top.equals(m.top) && left.equals(m.left) && bottom.equals(m.bottom) && right.equals(m.right);
    }

    /**
     * Each side has its own multiplier, so swapping the values of two sides usually changes the
     * hash.
     */
    public int hashCode() {
        return top.hashCode() ^ (left.hashCode() * 7) ^ (bottom.hashCode() * 31) ^ (right.hashCode() * 127);
    }

    public String toString() {
        return "Margin[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
    }
}
