package com.fr.general.xml;

import com.fr.general.FRFont;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes object values as "O" elements: plain values (String, numbers, Boolean, dates,
 * Color, Font) carry a type marker in the "t" attribute; module values go through the installed
 * {@link #Object_XML_Writer_Finder} and {@link #Object_Tokenizer}; other XMLable values are written
 * with their class name and read back by creating the class.
 */
public class GeneralXMLTools {

    /** Reads the values that only a module knows; set by the module at start. */
    public static ObjectTokenizer Object_Tokenizer = null;
    /** Writes the values that only a module knows; set by the module at start. */
    public static ObjectXMLWriterFinder Object_XML_Writer_Finder = null;

    /** the tag of a value element */
    public static final String OBJECT_TAG = "O";

    private static final String TYPE = "t";
    private static final String XMLABLE = "XMLable";

    private GeneralXMLTools() {
    }

    /**
     * Writes the value as an "O" element; a null value writes nothing.
     *
     * @param writer the writer
     * @param value  the value
     */
    public static void writeObject(XMLPrintWriter writer, Object value) {
        if (value == null) {
            return;
        }
        writer.startTAG(OBJECT_TAG);
        if (Object_XML_Writer_Finder != null && Object_XML_Writer_Finder.writeObject(writer, value)) {
            writer.end();
            return;
        }
        if (value instanceof String) {
            writer.attr(TYPE, "S").textNode((String) value);
        } else if (value instanceof Integer) {
            writer.attr(TYPE, "I").textNode(value.toString());
        } else if (value instanceof Long) {
            writer.attr(TYPE, "L").textNode(value.toString());
        } else if (value instanceof Double) {
            writer.attr(TYPE, "D").textNode(value.toString());
        } else if (value instanceof Float) {
            writer.attr(TYPE, "F").textNode(value.toString());
        } else if (value instanceof Short) {
            writer.attr(TYPE, "Sh").textNode(value.toString());
        } else if (value instanceof Byte) {
            writer.attr(TYPE, "By").textNode(value.toString());
        } else if (value instanceof BigDecimal) {
            writer.attr(TYPE, "BD").textNode(value.toString());
        } else if (value instanceof BigInteger) {
            writer.attr(TYPE, "BI").textNode(value.toString());
        } else if (value instanceof Boolean) {
            writer.attr(TYPE, "B").textNode(value.toString());
        } else if (value instanceof Character) {
            writer.attr(TYPE, "Ch").textNode(value.toString());
        } else if (value instanceof java.sql.Timestamp) {
            writer.attr(TYPE, "TS").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof java.sql.Time) {
            writer.attr(TYPE, "TM").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof java.sql.Date) {
            writer.attr(TYPE, "SD").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof Date) {
            writer.attr(TYPE, "DT").textNode(String.valueOf(((Date) value).getTime()));
        } else if (value instanceof Color) {
            writer.attr(TYPE, "C").attr("rgb", ((Color) value).getRGB());
        } else if (value instanceof Font) {
            writer.attr(TYPE, "Font");
            writeFont(writer, (Font) value);
        } else if (value instanceof XMLable) {
            writer.attr(TYPE, XMLABLE).classAttr(value.getClass());
            ((XMLable) value).writeXML(writer);
        } else {
            writer.attr(TYPE, "S").textNode(value.toString());
        }
        writer.end();
    }

    /**
     * Reads the value of the "O" element the reader stands on.
     *
     * @param reader the reader
     * @return the value, or null
     */
    public static Object readObject(XMLableReader reader) {
        String type = reader.getAttrAsString(TYPE, null);
        if (type == null) {
            type = reader.getAttrAsString("type", null);
        }
        if (type == null) {
            return null;
        }
        String text = reader.getElementValue();
        try {
            if ("S".equals(type)) {
                return text == null ? "" : text;
            } else if ("I".equals(type)) {
                return Integer.valueOf(text.trim());
            } else if ("L".equals(type)) {
                return Long.valueOf(text.trim());
            } else if ("D".equals(type)) {
                return Double.valueOf(text.trim());
            } else if ("F".equals(type)) {
                return Float.valueOf(text.trim());
            } else if ("Sh".equals(type)) {
                return Short.valueOf(text.trim());
            } else if ("By".equals(type)) {
                return Byte.valueOf(text.trim());
            } else if ("BD".equals(type)) {
                return new BigDecimal(text.trim());
            } else if ("BI".equals(type)) {
                return new BigInteger(text.trim());
            } else if ("B".equals(type)) {
                return Boolean.valueOf(text.trim());
            } else if ("Ch".equals(type)) {
                return text == null || text.length() == 0 ? null : Character.valueOf(text.charAt(0));
            } else if ("TS".equals(type)) {
                return new java.sql.Timestamp(Long.parseLong(text.trim()));
            } else if ("TM".equals(type)) {
                return new java.sql.Time(Long.parseLong(text.trim()));
            } else if ("SD".equals(type)) {
                return new java.sql.Date(Long.parseLong(text.trim()));
            } else if ("DT".equals(type)) {
                return new Date(Long.parseLong(text.trim()));
            } else if ("C".equals(type)) {
                return new Color(reader.getAttrAsInt("rgb", 0), true);
            } else if ("Font".equals(type)) {
                return readFont(reader);
            } else if (XMLABLE.equals(type)) {
                return readXMLable(reader);
            }
        } catch (NullPointerException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
        if (Object_Tokenizer != null) {
            return Object_Tokenizer.tokenizerObject(reader, true, type, null);
        }
        return null;
    }

    /**
     * Writes the font attributes (name, style, size, and the FRFont extras) in the open start tag.
     *
     * @param writer the writer, with a start tag open
     * @param font   the font
     */
    public static void writeFont(XMLPrintWriter writer, Font font) {
        writer.attr("name", font.getName()).attr("style", font.getStyle()).attr("size", font.getSize2D());
        if (font instanceof FRFont) {
            FRFont fr = (FRFont) font;
            if (fr.getForeground() != null) {
                writer.attr("foreground", fr.getForeground().getRGB());
            }
            if (fr.getUnderline() != 0) {
                writer.attr("underline", fr.getUnderline());
            }
            if (fr.isStrikethrough()) {
                writer.attr("strikethrough", true);
            }
            if (fr.isShadow()) {
                writer.attr("shadow", true);
            }
            if (fr.isSuperscript()) {
                writer.attr("superscript", true);
            }
            if (fr.isSubscript()) {
                writer.attr("subscript", true);
            }
        }
    }

    /**
     * Reads a font written by {@link #writeFont(XMLPrintWriter, Font)} from the current element.
     *
     * @param reader the reader
     * @return the font, an FRFont
     */
    public static FRFont readFont(XMLableReader reader) {
        FRFont def = FRFont.getInstance();
        String name = reader.getAttrAsString("name", def.getName());
        int style = reader.getAttrAsInt("style", Font.PLAIN);
        float size = reader.getAttrAsFloat("size", def.getSize2D());
        Color fg = new Color(reader.getAttrAsInt("foreground", Color.BLACK.getRGB()), true);
        return FRFont.getInstance(name, style, size, fg,
                reader.getAttrAsInt("underline", 0),
                reader.getAttrAsBoolean("strikethrough", false),
                reader.getAttrAsBoolean("shadow", false),
                reader.getAttrAsBoolean("superscript", false),
                reader.getAttrAsBoolean("subscript", false));
    }

    /**
     * Writes the object as an element with the given tag and a "class" attribute, so that
     * {@link #readXMLable(XMLableReader)} can create it again; null writes nothing.
     *
     * @param writer the writer
     * @param xml    the object
     * @param tag    the element tag
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xml, String tag) {
        if (xml == null) {
            return;
        }
        writer.startTAG(tag).classAttr(xml.getClass());
        xml.writeXML(writer);
        writer.end();
    }

    /**
     * Creates the object named by the "class" attribute of the current element and reads the
     * element into it.
     *
     * @param reader the reader
     * @return the object, or null when the class cannot be created
     */
    public static XMLable readXMLable(XMLableReader reader) {
        XMLable obj;
        try {
            obj = (XMLable) reader.getAttrAsClass().asSubclass(XMLable.class).newInstance();
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
        reader.readXMLObject(obj);
        return obj;
    }

    /**
     * Reads an object written by {@link #writeXMLable} from an XML string.
     *
     * @param xml the XML text
     * @return the object, or null when the text is empty or cannot be read
     */
    public static XMLable readStringAsXMLable(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            return null;
        }
        XMLableReader reader;
        try {
            reader = XMLableReader.createXMLableReader(xml);
        } catch (Exception e) {
            return null;
        }
        return reader == null ? null : readXMLable(reader);
    }

    /**
     * Reads the children with the tag of the current element, each an object made from its
     * "class" and kept under its "name", into the map; objects not of the type are left out.
     */
    public static void readXMLableMap(XMLableReader reader, final String tag, final Class type, final Map map) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && tag.equals(r.getTagName())) {
                    String name = r.getAttrAsString("name", null);
                    Object obj = readXMLable(r);
                    if (name != null && type.isInstance(obj)) {
                        map.put(name, obj);
                    }
                }
            }
        });
    }

    /**
     * Writes the map as a mapTag element holding a tag element for each object, with its name and
     * its class, as {@link #readXMLableMap} reads them.
     */
    public static void writeXMLableMap(XMLPrintWriter writer, String mapTag, String tag, Map map) {
        writer.startTAG(mapTag);
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() instanceof XMLable) {
                writer.startTAG(tag).attr("name", (String) entry.getKey()).classAttr(entry.getValue().getClass());
                ((XMLable) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
        writer.end();
    }
}
