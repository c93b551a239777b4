/*
 * Presents every cell with one fixed string, ignoring the computed result and the calculator. The
 * string is saved as the value attribute of a Normal element, and the same string serves as the
 * presentation prototype.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.present.AbstractPresent;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class NormalPresent extends AbstractPresent {
    private String value = null;

    public NormalPresent() {
    }

    /**
     * Stores the text form of obj; a null argument throws NullPointerException.
     */
    public NormalPresent(Object obj) {
        value = obj.toString();
    }

    public String getNormalPresent() {
        return this.value;
    }

    public Object present(Object result, Calculator c) {
        return this.value;
    }

    public boolean equals(Object obj) {
        return (obj instanceof NormalPresent)
                && ComparatorUtils.equals(this.value, ((NormalPresent) obj).value);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Normal".equals(tagName)) {
                // A Normal element without a value attribute sets the text back to null, which
                // writeXML then skips.
                value = reader.getAttrAsString("value", null);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (value != null) {
            writer.startTAG("Normal").attr("value", value).end();
        }
    }

    public Object present(Object result, Calculator c, ColumnRow referredCellCR) {
        return this.present(result, c);
    }

    /**
     * The prototype is the fixed text itself, the same object present returns.
     */
    public Object getPresentPrototype() {
        return this.value;
    }

}
