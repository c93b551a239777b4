package com.fr.general;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The background of a cell, a sheet or a page: it paints a shape. Written to XML with its class
 * name ({@code BaseXMLUtils.writeBackground}) and its own attributes (writeXML).
 */
public abstract class Background implements XMLable, Serializable, Cloneable {

    /**
     * Paints the background in the shape.
     *
     * @param g     the graphics
     * @param shape the area
     */
    public abstract void paint(Graphics g, Shape shape);

    /**
     * Gives the background an export can keep: this background, or null when it cannot be exported
     * (then the export drops it). The backgrounds here are plain paints, kept by every export.
     *
     * @param holder the export operation holder
     * @return this background
     */
    public Background traverseForExport(Object holder) {
        // Subclasses that an export cannot keep return null here, and the export drops them.
        return this;
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly.
        return super.clone();
    }
}
