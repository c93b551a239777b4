package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text editor whose value must match a regular expression.
 */
public class RegexFieldEditor extends FieldEditor {

    private String regex;
    private String regErrorMessage;

    /**
     * The client builds this editor as a plain text field; the pattern and message travel only as
     * extra config keys.
     */
    public String getXType() {
        return "text";
    }

    public String getRegex() {
        return regex;
    }

    public String getRegErrorMessage() {
        return regErrorMessage;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        // Keys are left out when unset, so the client sees no "regex" rather than a null one.
        if (regex != null) {
            jo.put("regex", regex);
        }
        if (regErrorMessage != null) {
            jo.put("regErrorText", regErrorMessage);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The XML attribute is "regErrorMsg" but the JSON key is "regErrorText"; keep both names
        // as they are, since stored templates and the client each rely on one.
        if (reader.isChildNode() && "TextAttr".equals(reader.getTagName())) {
            this.regex = reader.getAttrAsString("regex", null);
            this.regErrorMessage = reader.getAttrAsString("regErrorMsg", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The TextAttr tag is written only when there is something to store, and readXML leaves
        // both fields null when it is absent.
        if (regex != null || regErrorMessage != null) {
            writer.startTAG("TextAttr");
            if (regex != null) {
                writer.attr("regex", regex);
            }
            if (regErrorMessage != null) {
                writer.attr("regErrorMsg", regErrorMessage);
            }
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // The casts cannot fail: super.equals is false unless both objects have exactly the same
        // class, and && stops there.
        return super.equals(obj)
                && ComparatorUtils.equals(regex, ((RegexFieldEditor) obj).regex)
                && ComparatorUtils.equals(regErrorMessage, ((RegexFieldEditor) obj).regErrorMessage);
    }
}
