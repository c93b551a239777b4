package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The array value of formulas: an ordered list of elements of any kind.
 */
public class FArray implements XMLReadable, XMLWriter {

    private static final String XML_TAG = "FARRAY";

    private List list;

    public FArray() {
        this.list = new ArrayList();
    }

    public FArray(Object[] elements) {
        this.list = new ArrayList();
        // A null array gives an empty FArray.
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                list.add(elements[i]);
            }
        }
    }

    public FArray(Collection elements) {
        // The elements are copied, so later changes to the given collection do not reach this
        // array. Null gives an empty array.
        this.list = elements == null ? new ArrayList() : new ArrayList(elements);
    }

    /**
     * Adds an element at the end.
     */
    public void add(Object element) {
        list.add(element);
    }

    /**
     * The element at index.
     */
    public Object elementAt(int index) {
        // An index outside 0 to length() - 1 throws IndexOutOfBoundsException.
        return list.get(index);
    }

    /**
     * The count of elements.
     */
    public int length() {
        return list.size();
    }

    /**
     * The elements as a new plain array.
     */
    public Object[] asObjects() {
        // The array is a new one, so changing it leaves the list as it is.
        return list.toArray();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FArray)) {
            return false;
        }
        FArray other = (FArray) obj;
        if (other.length() != length()) {
            return false;
        }
        for (int i = 0; i < length(); i++) {
            // Elements are compared by ComparatorUtils, so 1 and 1.0 count as equal here.
            if (!ComparatorUtils.equals(elementAt(i), other.elementAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return list.hashCode();
    }

    /**
     * The elements joined by commas, like a,b,c: WEIGHTEDAVERAGE splits this text on the commas.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Each element goes through GeneralUtils.objectToString, the same text writeXML
            // stores.
            sb.append(GeneralUtils.objectToString(list.get(i)));
        }
        return sb.toString();
    }

    /**
     * Reads the elements back as texts, one O child each.
     */
    public void readXML(XMLableReader reader) {
        // Only O children are read, and their values come back as texts. An element stored as 5
        // reads back as "5".
        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
            list.add(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < list.size(); i++) {
            // Elements are written as texts only, so their kind is not kept through XML.
            writer.startTAG("O").textNode(GeneralUtils.objectToString(list.get(i))).end();
        }
        writer.end();
    }
}
