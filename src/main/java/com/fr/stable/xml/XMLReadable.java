package com.fr.stable.xml;

/**
 * An object that can read itself from XML. {@link XMLableReader#readXMLObject(XMLReadable)} calls
 * readXML once for the element itself (isAttr) and once for every child node.
 */
public interface XMLReadable {

    /**
     * Reads the current node of the reader.
     *
     * @param reader the XML reader
     */
    void readXML(XMLableReader reader);
}
