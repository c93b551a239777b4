package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The dictionary entries as a group of radio buttons, or of check boxes when several may be
 * chosen.
 */
public class ButtonGroup extends DictionaryEditor {

    private boolean multiple = false;

    public String getXType() {
        // The client type follows the multiple flag.
        return multiple ? "checkboxgroup" : "radiogroup";
    }

    public boolean isMultiple() {
        return multiple;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        jo.put("multiple", multiple);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "GroupAttr".equals(reader.getTagName())) {
            // A GroupAttr tag without the attribute reads as single choice.
            this.multiple = reader.getAttrAsBoolean("multiple", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only a multiple group writes GroupAttr, since a missing tag reads back as false, the
        // default.
        if (multiple) {
            writer.startTAG("GroupAttr").attr("multiple", true).end();
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && multiple == ((ButtonGroup) obj).multiple;
    }
}
