package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseFormula;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A highlight made of a condition on the cell value and the actions applied when it holds.
 */
public class DefaultHighlight implements Highlight {

    public static final String XML_TAG = "Highlight";

    private String name;
    private Condition condition;
    private List<HighlightAction> actions = new ArrayList<HighlightAction>();

    public DefaultHighlight() {
    }

    public int actionCount() {
        return actions.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return actions.get(index);
    }

    public void action(CellElement cellElement, Calculator c) {
        if (cellElement == null) {
            return;
        }
        Object value = cellElement.getValue();
        // A formula is tested by its result, not by the formula object.
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        // Without a condition the actions always run.
        if (condition != null && !condition.eval(value, c)) {
            return;
        }
        // Actions run in list order, each on the cell as the previous ones left it.
        for (int i = 0; i < actions.size(); i++) {
            actions.get(i).action(cellElement, c);
        }
    }

    public String[] dependence(CalculatorProvider cp) {
        // LinkedHashSet drops names given by both the condition and an action, and keeps the order
        // they first appear in.
        Set<String> set = new LinkedHashSet<String>();
        if (condition != null) {
            set.addAll(Arrays.asList(condition.dependence(cp)));
        }
        for (int i = 0; i < actions.size(); i++) {
            set.addAll(Arrays.asList(actions.get(i).dependence(cp)));
        }
        return set.toArray(new String[set.size()]);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The name may come as an attribute or as a Name child. Whichever is read last wins.
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                name = reader.getElementValue();
            } else if ("HighlightAction".equals(tagName)) {
                XMLable x = GeneralXMLTools.readXMLable(reader);
                // Children that are not a HighlightAction are skipped.
                if (x instanceof HighlightAction) {
                    actions.add((HighlightAction) x);
                }
            } else if ("Condition".equals(tagName)) {
                condition = DataCoreXmlUtils.readXMLCondition(reader);
            } else if ("HighlightActionList".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            XMLable x = GeneralXMLTools.readXMLable(reader);
                            if (x instanceof HighlightAction) {
                                actions.add((HighlightAction) x);
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The class attribute records the class of this highlight.
        writer.startTAG(XML_TAG).classAttr(getClass());
        if (name != null) {
            writer.startTAG("Name").textNode(name).end();
        }
        // Actions are always written one by one as HighlightAction nodes, never inside a list.
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
        for (int i = 0; i < actions.size(); i++) {
            GeneralXMLTools.writeXMLable(writer, actions.get(i), "HighlightAction");
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Deep copy: the condition and each action are cloned. The name is a String and is shared.
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        cloned.actions = new ArrayList<HighlightAction>();
        for (int i = 0; i < actions.size(); i++) {
            cloned.actions.add((HighlightAction) actions.get(i).clone());
        }
        return cloned;
    }
}
