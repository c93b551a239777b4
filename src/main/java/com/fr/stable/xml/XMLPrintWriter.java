package com.fr.stable.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes well-formed, escaped XML: startTAG, attr, textNode and end calls nest like the elements.
 * The root element gets an xmlVersion attribute, which {@link XMLableReader} reads back.
 */
public class XMLPrintWriter {

    private final PrintWriter out;
    /** names of the open elements */
    private final List<String> tags = new ArrayList<String>();
    /** for each open element: whether text was written in it */
    private final List<Boolean> textWritten = new ArrayList<Boolean>();
    /** for each open element: whether a child element was written in it */
    private final List<Boolean> childWritten = new ArrayList<Boolean>();
    /** true while the last start tag is not yet closed by '>' */
    private boolean startOpen = false;

    private XMLPrintWriter(Writer writer) {
        // PrintWriter throws no IOException; write errors only show in checkError.
        this.out = writer instanceof PrintWriter ? (PrintWriter) writer : new PrintWriter(writer);
        // Printed at once. The declaration names UTF-8, which create always uses, and the
        // constructor is private.
        this.out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    /**
     * @param out the stream, written in UTF-8
     * @return the XML writer
     */
    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    /**
     * Starts an element.
     *
     * @param tag the tag name
     * @return this writer
     */
    public XMLPrintWriter startTAG(String tag) {
        // Ends the previous start tag with '>' before anything follows it.
        closeStart();
        int depth = tags.size();
        if (depth > 0) {
            // Marks the parent so that end() puts its closing tag on a new line.
            childWritten.set(depth - 1, Boolean.TRUE);
        }
        // No indentation once the parent holds text, because the whitespace would become part of
        // that text.
        if (depth == 0 || !textWritten.get(depth - 1).booleanValue()) {
            newLine(depth);
        }
        out.print('<');
        out.print(tag);
        tags.add(tag);
        textWritten.add(Boolean.FALSE);
        childWritten.add(Boolean.FALSE);
        startOpen = true;
        // Only the root, at depth 0, gets xmlVersion; XMLableReader reads it back and assumes
        // CURRENT when it is absent.
        if (depth == 0) {
            attr("xmlVersion", XMLVersion.CURRENT.toString());
        }
        return this;
    }

    /**
     * Adds an attribute to the element just started; a null value is left out.
     */
    public XMLPrintWriter attr(String name, String value) {
        // Checked before the state check, so a null value never throws, even outside a start tag.
        if (value == null) {
            return this;
        }
        if (!startOpen) {
            throw new IllegalStateException("attr \"" + name + "\" written outside of a start tag");
        }
        out.print(' ');
        out.print(name);
        out.print("=\"");
        out.print(escape(value, true));
        out.print('"');
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes the class name of the object in the "class" attribute, which
     * {@link XMLableReader#getAttrAsClass()} loads back.
     */
    public XMLPrintWriter classAttr(Class clazz) {
        return attr("class", clazz == null ? null : clazz.getName());
    }

    /**
     * Writes text in the current element; null writes nothing.
     */
    public XMLPrintWriter textNode(String text) {
        if (text == null) {
            return this;
        }
        // Text written while a start tag is open must end that tag first.
        closeStart();
        if (!tags.isEmpty()) {
            // Marks the element so neither child tags nor its closing tag get indentation added.
            textWritten.set(tags.size() - 1, Boolean.TRUE);
        }
        out.print(escape(text, false));
        return this;
    }

    /**
     * Ends the current element.
     */
    public XMLPrintWriter end() {
        int depth = tags.size();
        if (depth == 0) {
            throw new IllegalStateException("end() without an open element");
        }
        String tag = tags.remove(depth - 1);
        boolean text = textWritten.remove(depth - 1).booleanValue();
        boolean child = childWritten.remove(depth - 1).booleanValue();
        // Nothing was written since the start, so the element is written empty. E.g.
        // startTAG("A").startTAG("B").end().end() gives a newline, <A xmlVersion="20170720">, a
        // newline with one space, <B/>, a newline and </A>.
        if (startOpen) {
            out.print("/>");
            startOpen = false;
        } else {
            // Mixed content gets no newline, so its text is kept exactly.
            if (child && !text) {
                newLine(depth - 1);
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        return this;
    }

    public void flush() {
        // Closes a pending start tag, so no attribute can be added to it afterwards.
        closeStart();
        out.flush();
    }

    private void closeStart() {
        if (startOpen) {
            out.print('>');
            startOpen = false;
        }
    }

    private void newLine(int depth) {
        // Indents one space per depth.
        out.print('\n');
        for (int i = 0; i < depth; i++) {
            out.print(' ');
        }
    }

    /**
     * Escapes the markup characters; characters XML cannot hold are dropped.
     */
    public static String escape(String s, boolean attr) {
        // s must not be null. E.g. escape("a\"b\n", true) gives a&quot;b&#10;.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    // Quotes matter only inside the double-quoted attribute value.
                    sb.append(attr ? "&quot;" : "\"");
                    break;
                case '\r':
                    // Always written as a reference, because parsers turn a literal CR into a line
                    // feed.
                    sb.append("&#13;");
                    break;
                // In attributes, parsers turn literal line feeds and tabs into spaces, so they are
                // written as references there.
                case '\n':
                    sb.append(attr ? "&#10;" : "\n");
                    break;
                case '\t':
                    sb.append(attr ? "&#9;" : "\t");
                    break;
                default:
                    // Other control characters and U+FFFE and U+FFFF are not allowed in XML, so
                    // they are dropped.
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
