package com.fr.data;

import com.fr.base.BaseFormula;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One rule of a verifier: a formula that must be true, and the message shown when it is not.
 */
public class VerifyItem implements XMLable {
    public static final String XML_TAG = "VerifyItem";

    private BaseFormula formula;
    private String message;

    public VerifyItem() {
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A new result of this rule, not yet decided.
     */
    public VerifyResult createVerifyResult() {
        // The result holds this rule's own formula object, not a copy.
        return new VerifyResult(formula, message);
    }

    /**
     * Moves the cell references of the formula after rows or columns were inserted or removed.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        if (formula != null) {
            // A rule without a formula has nothing to move.
            formula.modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Formula".equals(tagName)) {
                String text = reader.getElementValue();
                // An empty Formula element leaves the current formula as it is.
                if (text != null) {
                    formula = BaseFormula.createFormulaBuilder().build(text);
                }
            } else if ("Message".equals(tagName)) {
                message = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            // Written as the formula text, which readXML builds back into a formula.
            writer.startTAG("Formula").textNode(formula.getContent()).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        VerifyItem cloned = (VerifyItem) super.clone();
        if (formula != null) {
            // The formula is copied because modColumnRow changes it in place; the message text is
            // shared.
            cloned.formula = (BaseFormula) formula.clone();
        }
        return cloned;
    }
}
