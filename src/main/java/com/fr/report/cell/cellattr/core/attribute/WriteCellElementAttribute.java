package com.fr.report.cell.cellattr.core.attribute;

/**
 * The keys of the optional attributes of the cells of write sheets.
 */
public enum WriteCellElementAttribute {

    /** the widget of the cell */
    WIDGET
}
