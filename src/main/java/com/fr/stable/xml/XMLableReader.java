package com.fr.stable.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.StringReader;

/**
 * A cursor over a parsed XML document. {@link #readXMLObject(XMLReadable)} hands the current
 * element to an object: first the element itself ({@link #isAttr()}), then each child element
 * ({@link #isChildNode()}, the cursor stands on the child) and each text run ({@link #isCharacters()}).
 */
public class XMLableReader {

    private static final int ATTR = 0;
    private static final int CHILD = 1;
    private static final int CHARACTERS = 2;

    private Element element;
    private int state = ATTR;
    private String content;
    private XMLVersion xmlVersion = XMLVersion.CURRENT;

    private XMLableReader(Element element) {
        this.element = element;
        String version = element.getAttribute("xmlVersion");
        if (version.length() > 0) {
            this.xmlVersion = XMLVersion.fromString(version);
        }
    }

    /**
     * Parses the stream and places the reader on the root element.
     *
     * @param in the XML input stream
     * @return the reader, or null when the stream holds no document
     * @throws Exception when the XML cannot be parsed
     */
    public static XMLableReader createXMLableReader(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        return create(new InputSource(in));
    }

    /**
     * Parses the XML string and places the reader on the root element.
     *
     * @param xml the XML text
     * @return the reader
     * @throws Exception when the XML cannot be parsed
     */
    public static XMLableReader createXMLableReader(String xml) throws Exception {
        if (xml == null) {
            return null;
        }
        return create(new InputSource(new StringReader(xml)));
    }

    private static XMLableReader create(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        factory.setIgnoringComments(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(source);
        Element root = doc.getDocumentElement();
        return root == null ? null : new XMLableReader(root);
    }

    /**
     * Reads the current element into the object: readXML is called for the element itself and then
     * for each child element and each text run, in document order.
     *
     * @param readable the object to fill
     * @return the same object
     */
    public XMLReadable readXMLObject(XMLReadable readable) {
        if (readable == null) {
            return null;
        }
        Element self = element;
        int oldState = state;
        String oldContent = content;
        try {
            element = self;
            state = ATTR;
            content = null;
            readable.readXML(this);
            boolean hasElementChild = hasElementChild(self);
            for (Node n = self.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    element = (Element) n;
                    state = CHILD;
                    content = null;
                    readable.readXML(this);
                } else if (isText(n)) {
                    String text = n.getNodeValue();
                    if (hasElementChild && text.trim().length() == 0) {
                        continue;
                    }
                    element = self;
                    state = CHARACTERS;
                    content = text;
                    readable.readXML(this);
                }
            }
        } finally {
            element = self;
            state = oldState;
            content = oldContent;
        }
        return readable;
    }

    private static boolean isText(Node n) {
        return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE;
    }

    private static boolean hasElementChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the tag name of the current element
     */
    public String getTagName() {
        return element.getTagName();
    }

    /**
     * @return true when the reader stands on the element given to readXMLObject itself
     */
    public boolean isAttr() {
        return state == ATTR;
    }

    /**
     * @return true when the reader stands on a child element
     */
    public boolean isChildNode() {
        return state == CHILD;
    }

    /**
     * @return true when the reader stands on a text run of the element
     */
    public boolean isCharacters() {
        return state == CHARACTERS;
    }

    /**
     * @return the text run when {@link #isCharacters()}, else the element text
     */
    public String getContent() {
        return state == CHARACTERS ? content : getElementValue();
    }

    /**
     * The text of the current element (whitespace between child elements left out).
     *
     * @return the text, or null when the element holds no text
     */
    public String getElementValue() {
        if (state == CHARACTERS) {
            return content;
        }
        boolean hasElementChild = hasElementChild(element);
        StringBuilder sb = null;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (isText(n)) {
                String text = n.getNodeValue();
                if (hasElementChild && text.trim().length() == 0) {
                    continue;
                }
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(text);
            }
        }
        return sb == null ? null : sb.toString();
    }


    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public int getAttrAsInt(String name, int defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public long getAttrAsLong(String name, long defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        return (float) getAttrAsDouble(name, defaultValue);
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return defaultValue;
        }
        v = v.trim();
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Loads the class named by the "class" attribute of the current element.
     *
     * @return the class
     * @throws ClassNotFoundException when there is no such class or no attribute
     */
    public Class getAttrAsClass() throws ClassNotFoundException {
        String className = getAttrAsString("class", null);
        if (className == null) {
            throw new ClassNotFoundException("No class attribute in element " + getTagName());
        }
        return loadClass(className.trim());
    }

    static Class loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, false, loader);
            } catch (ClassNotFoundException e) {
                // falls back to the loader of this class
            }
        }
        return Class.forName(className, false, XMLableReader.class.getClassLoader());
    }

    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        this.xmlVersion = XMLVersion.fromString(version);
    }
}
