package com.fr.report.cell.cellattr.core.group;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Which groups of a data column are kept: the first or last ones (type TOP/BOTTOM, with a
 * count formula), the odd or even ones, or those at given positions (serial, "1,3,5" or a
 * formula).
 */
public class SelectCount implements XMLable {

    /**
     * -1 is the type when none is set, and also the value read when the attribute is absent.
     */
    private int type = -1;
    private String formulaCount = "";
    private String serial = "";

    public SelectCount() {
    }

    /**
     * The value of the FilterTypeEnum kind.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The formula of the number of groups kept.
     */
    public String getFormulaCount() {
        return formulaCount;
    }

    public void setFormulaCount(String formulaCount) {
        // Never null, so it can always be written as an attribute.
        this.formulaCount = formulaCount == null ? "" : formulaCount;
    }

    /**
     * The positions kept, separated by commas, or a formula starting with "=".
     */
    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        // Never null: null becomes the empty text.
        this.serial = serial == null ? "" : serial;
    }

    public void readXML(XMLableReader reader) {
        // All three values are attributes of the tag itself. A missing one takes the same default
        // as a new object.
        if (reader.isAttr()) {
            type = reader.getAttrAsInt("type", -1);
            setFormulaCount(reader.getAttrAsString("count", ""));
            setSerial(reader.getAttrAsString("serial", ""));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("SelectCount").attr("type", type).attr("count", formulaCount).attr("serial", serial).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy is enough: the fields are an int and two Strings.
        return super.clone();
    }
}
