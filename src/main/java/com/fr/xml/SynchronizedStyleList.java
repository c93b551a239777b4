package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of styles shared by the cells of the template being read or written by the current
 * thread: cells refer to their style by its index in the list ("StyleList" element).
 */
public class SynchronizedStyleList {

    /**
     * One list per thread, created on first use. It is emptied with clear between templates, not
     * replaced.
     */
    private static final ThreadLocal<SynchronizedStyleList> LOCAL = new ThreadLocal<SynchronizedStyleList>() {
        protected SynchronizedStyleList initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private final List<Style> styles = new ArrayList<Style>();
    // elements whose style index was read before the style list: {element, index}
    private final List<Object[]> pending = new ArrayList<Object[]>();

    private SynchronizedStyleList() {
    }

    /**
     * The list of the current thread.
     */
    public static SynchronizedStyleList getSynchronizedStyleList() {
        return LOCAL.get();
    }

    /**
     * Empties the list, before a template is read or written.
     */
    public void clear() {
        styles.clear();
        pending.clear();
    }

    /**
     * The style at the index; null when the list has no such style yet.
     */
    public Style getStyle(int index) {
        // A negative or too large index gives null rather than an exception.
        return index >= 0 && index < styles.size() ? styles.get(index) : null;
    }

    /**
     * Gives the cell, float element or rich text run the style at the index, now when the list holds it, or when
     * the list is read.
     */
    public void setStyleLater(Object element, int index) {
        Style style = getStyle(index);
        if (style != null) {
            applyStyle(element, style);
        } else if (index >= 0) {
            // A negative index is dropped. A larger one waits: a cell read with index 5 before the
            // StyleList gets its style in deXmlizeStyleList.
            pending.add(new Object[]{element, Integer.valueOf(index)});
        }
    }

    private static void applyStyle(Object element, Style style) {
        if (element instanceof CellElement) {
            ((CellElement) element).setStyle(style);
        } else if (element instanceof FloatElement) {
            ((FloatElement) element).setStyle(style);
        } else if (element instanceof RichChar) {
            ((RichChar) element).setStyle(style);
        }
    }

    /**
     * The index of the style, which is added to the list when it is not in it.
     */
    public int indexOfStyle(Style style) {
        // Styles are found by equals, so equal styles share one index. The index is the position
        // written by xmlizeStyleList.
        int index = styles.indexOf(style);
        if (index < 0) {
            styles.add(style);
            index = styles.size() - 1;
        }
        return index;
    }

    /**
     * Writes the styles of the list.
     */
    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG("StyleList");
        for (int i = 0; i < styles.size(); i++) {
            BaseXMLUtils.writeStyle(writer, styles.get(i));
        }
        writer.end();
    }

    /**
     * Reads the styles of the "StyleList" element the reader stands on into the list, and gives
     * the waiting elements their styles.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        // Indexes count from 0 in the order of the Style children. Pending elements are kept until
        // they have been given their styles.
        styles.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                    Style style = BaseXMLUtils.readFullStyle(reader);
                    // A style that cannot be read still takes its place, so the indexes after it
                    // still line up.
                    styles.add(style == null ? Style.DEFAULT_STYLE : style);
                }
            }
        });
        for (int i = 0; i < pending.size(); i++) {
            Object[] p = pending.get(i);
            Style style = getStyle(((Integer) p[1]).intValue());
            if (style != null) {
                // An element whose index is still beyond the list gets no style and is dropped by
                // the clear below.
                applyStyle(p[0], style);
            }
        }
        pending.clear();
    }
}
