package com.fr.stable.xml;

/**
 * An object that can write itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object to the XML writer.
     *
     * @param writer the XML writer
     */
    void writeXML(XMLPrintWriter writer);
}
