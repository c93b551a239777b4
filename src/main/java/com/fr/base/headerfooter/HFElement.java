package com.fr.base.headerfooter;

/**
 * An element of a page header or footer.
 */
public abstract class HFElement implements Cloneable {

    /**
     * Shallow copy: fields of subclasses, such as the font, are shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
