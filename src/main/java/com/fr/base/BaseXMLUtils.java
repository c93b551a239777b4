package com.fr.base;

import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * XML reading and writing of the base types: parameters, backgrounds and styles.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Reads the "Parameter" children of the current ("Parameters") element, as written by
     * {@code StableXMLUtils.writeParameters}.
     *
     * @param reader the reader
     * @return the parameters
     */
    public static Parameter[] readParameters(XMLableReader reader) {
        // Filled by the callback; it is final so the anonymous reader can reach it.
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // Only "Parameter" children count; attributes and other children are skipped.
                if (reader.isChildNode() && "Parameter".equals(reader.getTagName())) {
                    list.add(readParameter(reader));
                }
            }
        });
        return (Parameter[]) list.toArray(new Parameter[list.size()]);
    }

    /**
     * Reads the current "Parameter" element: the name from its "Attributes" child, the value from
     * its "O" child.
     *
     * @param reader the reader
     * @return the parameter
     */
    public static Parameter readParameter(XMLableReader reader) {
        Parameter parameter = new Parameter();
        // The Parameter reads its own "Attributes" and "O" children.
        reader.readXMLObject(parameter);
        return parameter;
    }

    /**
     * Writes the background as a "Background" element with its class name; null writes nothing.
     *
     * @param writer     the writer
     * @param background the background
     */
    public static void writeBackground(XMLPrintWriter writer, Background background) {
        if (background == null) {
            return;
        }
        // The class name is written so that readBackground can create the same class again.
        writer.startTAG("Background").classAttr(background.getClass());
        background.writeXML(writer);
        writer.end();
    }

    /**
     * Reads the current "Background" element.
     *
     * @param reader the reader
     * @return the background, or null when its class cannot be created
     */
    public static Background readBackground(XMLableReader reader) {
        Object obj = GeneralXMLTools.readXMLable(reader);
        // Anything read that is not a Background also gives null.
        return obj instanceof Background ? (Background) obj : null;
    }

    /**
     * Writes the style as a "Style" element.
     *
     * @param writer the writer
     * @param style  the style
     */
    public static void writeStyle(XMLPrintWriter writer, Style style) {
        if (style == null) {
            return;
        }
        // Attributes go on the start tag, before any child. readFullStyle finds attributes and
        // children by name, so their order among themselves does not matter.
        writer.startTAG("Style")
                .attr("horizontal_alignment", style.getHorizontalAlignment())
                .attr("vertical_alignment", style.getVerticalAlignment())
                .attr("textStyle", style.getTextStyle())
                .attr("verticalText", style.getVerticalText())
                .attr("textDirection", style.getTextDirection())
                .attr("rotation", style.getRotation())
                .attr("imageLayout", style.getImageLayout())
                .attr("paddingLeft", style.getPaddingLeft())
                .attr("paddingRight", style.getPaddingRight())
                .attr("lineSpacing", style.getLineSpacing());
        writer.startTAG("FRFont");
        GeneralXMLTools.writeFont(writer, style.getFRFont());
        writer.end();
        writeBackground(writer, style.getBackground());
        writeFormat(writer, style.getFormat());
        writer.startTAG("Border");
        writeBorder(writer, "Top", style.getBorderTop(), style.getBorderTopColor());
        writeBorder(writer, "Left", style.getBorderLeft(), style.getBorderLeftColor());
        writeBorder(writer, "Bottom", style.getBorderBottom(), style.getBorderBottomColor());
        writeBorder(writer, "Right", style.getBorderRight(), style.getBorderRightColor());
        writer.end();
        // Closes "Style"; the end just above closes "Border".
        writer.end();
    }

    private static void writeBorder(XMLPrintWriter writer, String tag, int lineStyle, Color color) {
        writer.startTAG(tag).attr("style", lineStyle);
        if (color != null) {
            // getRGB includes alpha, and the reader builds the color with hasAlpha true, so
            // transparency survives. A side without a color reads back as opaque black.
            writer.attr("color", color.getRGB());
        }
        writer.end();
    }

    private static void writeFormat(XMLPrintWriter writer, Format format) {
        if (format == null) {
            return;
        }
        writer.startTAG("Format").classAttr(format.getClass());
        // Only these two kinds keep a pattern. Any other format is written by class alone and read
        // back through its no-argument constructor.
        if (format instanceof DecimalFormat) {
            writer.attr("pattern", ((DecimalFormat) format).toPattern());
        } else if (format instanceof SimpleDateFormat) {
            writer.attr("pattern", ((SimpleDateFormat) format).toPattern());
        }
        writer.end();
    }

    /**
     * Reads the current "Style" element, with its font, background, format and borders.
     *
     * @param reader the reader
     * @return the style
     */
    public static Style readFullStyle(XMLableReader reader) {
        // One-element arrays let the anonymous readers swap in each derived style. Every derive*
        // result is assigned back, so nothing read is lost.
        final Style[] result = {Style.DEFAULT_STYLE};
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                Style s = result[0];
                if (reader.isAttr()) {
                    // Each missing attribute keeps the current value, so absent attributes leave
                    // the DEFAULT_STYLE values.
                    s = s.deriveHorizontalAlignment(reader.getAttrAsInt("horizontal_alignment", s.getHorizontalAlignment()))
                            .deriveVerticalAlignment(reader.getAttrAsInt("vertical_alignment", s.getVerticalAlignment()))
                            .deriveTextStyle(reader.getAttrAsInt("textStyle", s.getTextStyle()))
                            .deriveVerticalText(reader.getAttrAsInt("verticalText", s.getVerticalText()))
                            .deriveTextDirection(reader.getAttrAsInt("textDirection", s.getTextDirection()))
                            .deriveRotation(reader.getAttrAsInt("rotation", s.getRotation()))
                            .deriveImageLayout(reader.getAttrAsInt("imageLayout", s.getImageLayout()))
                            .derivePaddingLeft(reader.getAttrAsInt("paddingLeft", s.getPaddingLeft()))
                            .derivePaddingRight(reader.getAttrAsInt("paddingRight", s.getPaddingRight()))
                            .deriveLineSpacing(reader.getAttrAsInt("lineSpacing", s.getLineSpacing()));
                } else if (reader.isChildNode()) {
                    String tag = reader.getTagName();
                    if ("FRFont".equals(tag)) {
                        s = s.deriveFRFont(GeneralXMLTools.readFont(reader));
                    } else if ("Background".equals(tag)) {
                        s = s.deriveBackground(readBackground(reader));
                    } else if ("Format".equals(tag)) {
                        s = s.deriveFormat(readFormat(reader));
                    } else if ("Border".equals(tag)) {
                        // Sides are applied one after another on this copy, so a side read earlier
                        // is kept when the next one is read.
                        final Style[] bordered = {s};
                        reader.readXMLObject(new XMLReadable() {
                            public void readXML(XMLableReader reader) {
                                if (!reader.isChildNode()) {
                                    return;
                                }
                                Style b = bordered[0];
                                String side = reader.getTagName();
                                // A side without attributes gets line style 0 and opaque black.
                                int line = reader.getAttrAsInt("style", 0);
                                Color color = new Color(reader.getAttrAsInt("color", Color.BLACK.getRGB()), true);
                                if ("Top".equals(side)) {
                                    b = b.deriveBorderTop(line, color);
                                } else if ("Left".equals(side)) {
                                    b = b.deriveBorderLeft(line, color);
                                } else if ("Bottom".equals(side)) {
                                    b = b.deriveBorderBottom(line, color);
                                } else if ("Right".equals(side)) {
                                    b = b.deriveBorderRight(line, color);
                                }
                                bordered[0] = b;
                            }
                        });
                        s = bordered[0];
                    }
                }
                // Stored after every callback, attribute or child, so the next callback starts
                // from the latest style.
                result[0] = s;
            }
        });
        return result[0];
    }

    private static Format readFormat(XMLableReader reader) {
        String className = reader.getAttrAsString("class", null);
        String pattern = reader.getAttrAsString("pattern", null);
        // No class attribute gives no format. TextFormat uses its shared instance instead of being
        // built.
        if (className == null || TextFormat.class.getName().equals(className)) {
            return className == null ? null : TextFormat.getInstance();
        }
        try {
            Class clazz = reader.getAttrAsClass();
            // A class that is not a Format gives null.
            if (!Format.class.isAssignableFrom(clazz)) {
                return null;
            }
            // With a pattern, the String constructor is tried first, as in new
            // DecimalFormat("#,##0.00").
            if (pattern != null) {
                try {
                    Constructor c = clazz.getConstructor(new Class[]{String.class});
                    return (Format) c.newInstance(new Object[]{pattern});
                } catch (NoSuchMethodException e) {
                    // no pattern constructor: the no-argument one is used
                }
            }
            // A class that cannot be created this way, or any other failure, gives null through
            // the catch.
            return (Format) clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
