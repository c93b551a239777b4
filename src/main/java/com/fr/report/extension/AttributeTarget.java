package com.fr.report.extension;

import com.fr.stable.xml.XMLable;

/**
 * An extra attribute of a sheet, kept and written to the template under its own tag.
 */
public interface AttributeTarget extends XMLable {

    /**
     * The tag the attribute is written under and registered by.
     */
    String xmlTag();

    /**
     * Public so a sheet can copy its attributes; an attribute may refuse by throwing.
     */
    Object clone() throws CloneNotSupportedException;
}
