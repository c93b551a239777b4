package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

/**
 * An attribute marked on a template file, found by its xml tag.
 */
public interface IOFileAttrMark extends XMLable {

    /**
     * Fixed tag of this interface; the tag of one mark comes from xmlTag.
     */
    String XML_TAG = "IOFileAttrMark";

    /**
     * @return the tag the mark is stored under
     */
    String xmlTag();

    /**
     * @return a copy of the mark, e.g. of the registered prototype before it reads a template
     */
    Object clone() throws CloneNotSupportedException;
}
