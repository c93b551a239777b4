package com.fr.stable.xml;

/**
 * Creates and reads the objects that only a module (the report engine) knows, for
 * {@code GeneralXMLTools.readObject} and for config readers.
 */
public interface ObjectTokenizer {

    /**
     * Reads an object at the reader's element.
     *
     * @param reader      the reader, standing on the element
     * @param inObjectNode true when the element is an "O" value element and type is its "t" type marker;
     *                    false when type is the tag name of the element itself
     * @param type        the type marker or tag name that tells what to create
     * @param extra       an extra argument for the reading code (may be null)
     * @return the object read, or null when the type is unknown
     */
    Object tokenizerObject(XMLableReader reader, boolean inObjectNode, String type, Object extra);
}
