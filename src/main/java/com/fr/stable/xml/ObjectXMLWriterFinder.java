package com.fr.stable.xml;

/**
 * Writes the values that only a module (the report engine) knows, for
 * {@code GeneralXMLTools.writeObject}.
 */
public interface ObjectXMLWriterFinder {

    /**
     * Writes the value inside the "O" element that has just been started: the writer sets the "t"
     * type marker attribute (read back by {@link ObjectTokenizer#tokenizerObject} with
     * inObjectNode true) and then the content.
     *
     * @param writer the writer, with the "O" start tag open
     * @param value  the value
     * @return false when this finder does not know the value (nothing was written)
     */
    boolean writeObject(XMLPrintWriter writer, Object value);
}
