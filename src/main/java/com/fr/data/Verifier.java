package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of verify rules run before a write report is submitted. While a verifier runs,
 * the calculator holds under KEY the list of the VerifyResults.
 */
public abstract class Verifier implements XMLable, Cloneable {
    public static final CalculatorKey KEY = CalculatorKey.createKey("Verifier_Results");

    /**
     * The status of a verify result.
     */
    public enum Status {
        /**
         * Only ERROR and WARNING results are recorded; SUCCESS is never added to the list.
         */
        SUCCESS, ERROR, WARNING
    }

    private String name;
    private List<VerifyItem> items = new ArrayList<VerifyItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addVerifyItem(VerifyItem item) {
        items.add(item);
    }

    public VerifyItem getVerifyItem(int index) {
        return items.get(index);
    }

    public int getVerifyItemsCount() {
        return items.size();
    }

    /**
     * Whether the rules are formulas checked cell by cell by the write engine.
     */
    public boolean isBuiltInVerify() {
        return false;
    }

    /**
     * Whether the verifier can run (a verifier made from a class that is missing cannot).
     */
    public boolean isValid() {
        return true;
    }

    /**
     * Runs the rules with the calculator: each rule whose formula is not true adds an ERROR
     * result (a WARNING when the formula fails) to the list under KEY.
     */
    public void execute(Calculator calculator) throws Exception {
        // With no list under KEY, the rules are still evaluated but nothing is recorded.
        List results = (List) calculator.getAttribute(KEY);
        for (int i = 0; i < items.size(); i++) {
            VerifyItem item = items.get(i);
            // A rule without a formula is skipped and yields no result.
            if (item.getFormula() == null) {
                continue;
            }
            VerifyResult result = item.createVerifyResult();
            try {
                Object value = item.getFormula().evalValue(calculator);
                // Only Boolean.TRUE passes; a formula giving 1 or "true" as text counts as ERROR.
                result.setType(Boolean.TRUE.equals(value) ? Status.SUCCESS : Status.ERROR);
            } catch (UtilEvalError e) {
                result.setType(Status.WARNING);
                // For example, message "Total too large" and error text "Bad cell" give "Total too
                // large Bad cell".
                result.setMessage(item.getMessage() + " " + e.getMessage());
            }
            if (results != null && result.getType() != Status.SUCCESS) {
                results.add(result);
            }
        }
    }

    /**
     * Moves the cell references of the rules after rows or columns were inserted or removed.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).modColumnRow(mod);
        }
        // Returns the same mod it was given.
        return mod;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Attributes".equals(tagName)) {
                // A missing name attribute keeps the current name.
                this.name = reader.getAttrAsString("name", name);
            } else if (VerifyItem.XML_TAG.equals(tagName)) {
                VerifyItem item = new VerifyItem();
                reader.readXMLObject(item);
                // Each VerifyItem element adds a rule, so reading into a verifier that already has
                // rules keeps the old ones too.
                items.add(item);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (name != null) {
            writer.startTAG("Attributes").attr("name", name).end();
        }
        for (int i = 0; i < items.size(); i++) {
            writer.startTAG(VerifyItem.XML_TAG);
            items.get(i).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Verifier cloned = (Verifier) super.clone();
        // A new list of copied rules, so moving cells in the clone leaves this verifier's formulas
        // unchanged.
        cloned.items = new ArrayList<VerifyItem>();
        for (int i = 0; i < items.size(); i++) {
            cloned.items.add((VerifyItem) items.get(i).clone());
        }
        return cloned;
    }
}
