package com.fr.report.cell.cellattr.highlight;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The highlights of a cell, applied in order.
 */
public class HighlightGroup implements XMLable {

    public static final String XML_TAG = "HighlightList";

    /**
     * Highlights act in list order, so a later one may overwrite what an earlier one set on the
     * cell.
     */
    private List<Highlight> highlights = new ArrayList<Highlight>();

    public HighlightGroup() {
    }

    public int size() {
        return highlights.size();
    }

    public Highlight getHighlight(int index) {
        return highlights.get(index);
    }

    /**
     * Null is dropped, so readXML can pass on the result of a read that gave no Highlight.
     */
    public void addHighlight(Highlight highlight) {
        if (highlight != null) {
            highlights.add(highlight);
        }
    }

    /**
     * Applies every highlight whose condition holds to the cell.
     */
    public void action(CellElement cellElement, Calculator c) {
        for (int i = 0; i < highlights.size(); i++) {
            highlights.get(i).action(cellElement, c);
        }
    }

    /**
     * The union of the names of all highlights, in first-seen order, each name once.
     */
    public String[] dependence(CalculatorProvider cp) {
        Set<String> set = new LinkedHashSet<String>();
        for (int i = 0; i < highlights.size(); i++) {
            set.addAll(Arrays.asList(highlights.get(i).dependence(cp)));
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * Called once per child node. A child with a class attribute is read as that class and dropped
     * if it is not a Highlight. One without a class is read as a DefaultHighlight.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            Highlight highlight;
            if (reader.getAttrAsString("class", null) != null) {
                XMLable x = GeneralXMLTools.readXMLable(reader);
                highlight = x instanceof Highlight ? (Highlight) x : null;
            } else {
                highlight = new DefaultHighlight();
                reader.readXMLObject(highlight);
            }
            addHighlight(highlight);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight instanceof DefaultHighlight) {
                // writes its own element, with its class
                highlight.writeXML(writer);
            } else {
                // Other kinds are written with their class under a Highlight element, so readXML
                // takes its class branch for them.
                GeneralXMLTools.writeXMLable(writer, highlight, "Highlight");
            }
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup cloned = (HighlightGroup) super.clone();
        // A fresh list; super.clone alone would share the list with the original.
        cloned.highlights = new ArrayList<Highlight>();
        for (int i = 0; i < highlights.size(); i++) {
            cloned.highlights.add((Highlight) highlights.get(i).clone());
        }
        return cloned;
    }
}
