package com.fr.stable.html;

import com.fr.stable.xml.XMLPrintWriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element builder: attributes, css properties (written as the style attribute), classes
 * and sub HTML pieces.
 */
public class Tag implements Html {

    /** elements written without content and end tag */
    private static final String[] VOID_TAGS = {"area", "base", "br", "col", "embed", "hr", "img", "input",
            "link", "meta", "param", "source", "track", "wbr"};

    /**
     * Null makes a nameless tag: no start or end tag is written, only the sub pieces.
     */
    private String tagName;
    /**
     * Insertion ordered, so attributes are written in the order first set; setting one again keeps
     * its place.
     */
    private final Map attrMap = new LinkedHashMap();
    /**
     * Same ordering rule as the attributes, for the properties of the style attribute.
     */
    private final Map cssMap = new LinkedHashMap();
    /**
     * Class names without repeats, in the order added.
     */
    private final List clsList = new ArrayList();
    private final List subHtmlList = new ArrayList();

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Sets an attribute; a null value removes it.
     */
    public Tag attr(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            attrMap.remove(name);
        } else {
            attrMap.put(name, value);
        }
        return this;
    }

    public String getAttr(String name) {
        return (String) attrMap.get(name);
    }

    /**
     * Sets a css property; a null value removes it.
     */
    public Tag css(String name, String value) {
        if (name == null) {
            return this;
        }
        if (value == null) {
            cssMap.remove(name);
        } else {
            cssMap.put(name, value);
        }
        return this;
    }

    /**
     * Sets all the css properties of the map.
     */
    public Tag css(Map map) {
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // A null key is skipped and a null value removes the property, as in css(String,
                // String).
                css(entry.getKey() == null ? null : entry.getKey().toString(),
                        entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return this;
    }


    /**
     * Sets the id attribute.
     */
    public Tag ids(String id) {
        return attr("id", id);
    }

    /**
     * Adds class names (several may be given, separated by spaces); blank adds nothing.
     */
    public Tag cls(String cls) {
        if (cls == null) {
            return this;
        }
        // Trimming first stops a leading space from giving an empty first name; e.g. " a  b " adds
        // a and b.
        String[] names = cls.trim().split("\\s+");
        for (int i = 0; i < names.length; i++) {
            // A blank text splits into one empty name, skipped here along with any name already
            // added.
            if (names[i].length() > 0 && !clsList.contains(names[i])) {
                clsList.add(names[i]);
            }
        }
        return this;
    }

    /**
     * Adds a sub piece; null adds nothing.
     */
    public Tag sub(Html html) {
        if (html != null) {
            subHtmlList.add(html);
        }
        return this;
    }

    /**
     * Adds plain text (HTML-encoded when written); null adds nothing.
     */
    public Tag sub(String text) {
        if (text != null) {
            // Stored escaped, so writing it later adds no further encoding.
            subHtmlList.add(new TextHtml(XMLPrintWriter.escape(text, true)));
        }
        return this;
    }

    /**
     * @return the sub pieces, the live list
     */
    public List getSubHtmlList() {
        return subHtmlList;
    }

    public void writeHtml(PrintWriter pw) {
        writeBegin(pw);
        // A void element gets no content and no end tag, but one given sub pieces is written in
        // full.
        if (tagName != null && isVoid() && subHtmlList.isEmpty()) {
            return;
        }
        writeAllSubTag(pw);
        writeEnd(pw);
    }

    /**
     * Writes the start tag with the classes, attributes and css (nothing for a tag without a name).
     */
    public void writeBegin(PrintWriter pw) {
        if (tagName == null) {
            return;
        }
        pw.write('<');
        pw.write(tagName);
        if (!clsList.isEmpty()) {
            writeAttr(pw, "class", join(clsList));
        }
        for (Iterator it = attrMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writeAttr(pw, (String) entry.getKey(), (String) entry.getValue());
        }
        if (!cssMap.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator it = cssMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // e.g. color red and width 10px give style="color:red;width:10px;".
                sb.append(entry.getKey()).append(':').append(entry.getValue()).append(';');
            }
            writeAttr(pw, "style", sb.toString());
        }
        pw.write('>');
    }

    /**
     * Writes the sub pieces.
     */
    public void writeAllSubTag(PrintWriter pw) {
        for (int i = 0; i < subHtmlList.size(); i++) {
            ((Html) subHtmlList.get(i)).writeHtml(pw);
        }
    }

    /**
     * Writes the end tag (nothing for a tag without a name).
     */
    public void writeEnd(PrintWriter pw) {
        if (tagName == null) {
            return;
        }
        pw.write("</");
        pw.write(tagName);
        pw.write('>');
    }

    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        // Flush so all output reaches the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        return toHtml();
    }

    private boolean isVoid() {
        for (int i = 0; i < VOID_TAGS.length; i++) {
            // Case is ignored: BR and br are both void.
            if (VOID_TAGS[i].equalsIgnoreCase(tagName)) {
                return true;
            }
        }
        return false;
    }

    private static String join(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    private static void writeAttr(PrintWriter pw, String name, String value) {
        pw.write(' ');
        pw.write(name);
        pw.write("=\"");
        // Only the value is escaped; the name is written as given.
        pw.write(XMLPrintWriter.escape(value, true));
        pw.write('"');
    }
}
