package com.fr.stable.xml;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole XML documents.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Parses the stream and reads its root element into the object. The stream is closed.
     *
     * @param readable the object to fill
     * @param in       the XML input
     * @throws Exception when the XML cannot be parsed
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // A null stream leaves readable untouched.
        if (in == null) {
            return;
        }
        // The stream is closed even when parsing or reading throws.
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // Null means no root element; readable stays untouched.
            if (reader != null) {
                reader.readXMLObject(readable);
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the object as an XML document (UTF-8) and flushes the stream; the stream stays open.
     *
     * @param writer the object to write
     * @param out    the output
     */
    public static void writeOutputStreamXML(XMLWriter writer, OutputStream out) {
        XMLPrintWriter xml = XMLPrintWriter.create(out);
        writer.writeXML(xml);
        // The caller owns out: flush pushes the buffered UTF-8 text out but does not close the
        // stream.
        xml.flush();
    }
}
