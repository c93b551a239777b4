package com.fr.report.cell.cellattr.core.group;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A group of a custom grouping: the rows meeting the condition, shown as display.
 */
public class ConditionGroup implements XMLable {

    private String display;
    private Condition condition;

    public ConditionGroup() {
    }

    public String getDisplay() {
        return display;
    }

    public Condition getCondition() {
        return condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The display comes from the attribute of the ConditionGroup tag. The condition is a
            // separate Condition node beside it.
            if ("ConditionGroup".equals(tagName)) {
                display = reader.getAttrAsString("name", display);
            } else if ("Condition".equals(tagName)) {
                condition = DataCoreXmlUtils.readXMLCondition(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The tag is closed before the condition is written, so the condition sits beside it
        // rather than inside, as readXML expects.
        writer.startTAG("ConditionGroup");
        if (display != null) {
            writer.attr("name", display);
        }
        writer.end();
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
    }

    public Object clone() throws CloneNotSupportedException {
        ConditionGroup cloned = (ConditionGroup) super.clone();
        // The condition is cloned so the copies do not share it. The display is a String and is
        // shared.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
