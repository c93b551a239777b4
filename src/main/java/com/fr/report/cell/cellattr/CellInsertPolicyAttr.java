/*
 * Holds how a cell is filled when expansion inserts new cells: one of three policy strings plus an
 * optional default value. Both are saved to and read from XML under a CellInsertPolicy tag. The
 * "null" policy and a null value are left out of the XML, so on reading they come back as the
 * field defaults. When the policy is "default" and the value is a formula, modColumnRow shifts
 * that formula's references along with row and column edits, and clone gives the copy its own
 * formula.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.BaseFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 扩展时，单元格的插入模式
 * 无、默认值插入、拷贝单元格
 * 三种模式.
 */
public class CellInsertPolicyAttr implements XMLable {

    public static String XML_TAG = "CellInsertPolicy";

    public static String INSERT_POLICY_NULL = "null";
    public static String INSERT_POLICY_DEFAULT = "default";
    public static String INSERT_POLICY_COPY = "copy";

    /**
     * Starts as "null", the policy that writeXML leaves out.
     */
    private String insertPolicy = INSERT_POLICY_NULL;
    private Object defaultInsertValue = null;

    public String getInsertPolicy() {
        return this.insertPolicy;
    }

    public void setInsertPolicy(String newInsertPolicy) {
        this.insertPolicy = newInsertPolicy;
    }

    public Object getDefaultInsertValue() {
        return this.defaultInsertValue;
    }

    public void setDefaultInsertValue(Object newDefaultInsertValue) {
        this.defaultInsertValue = newDefaultInsertValue;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("InsertPolicy".equals(tagName)) {
                String tempStr;
                // An InsertPolicy element whose value reads as null leaves the current policy
                // unchanged.
                if ((tempStr = reader.getElementValue()) != null) {
                    this.setInsertPolicy(tempStr);
                }
            } else if ("Object".equals(tagName) || "O".equals(tagName)) {
                this.setDefaultInsertValue(GeneralXMLTools.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);

        // Compares against the literal, which matches INSERT_POLICY_NULL. Skipping it is harmless
        // because readXML restores it from the field default.
        if (!"null".equals(insertPolicy)) {
            writer.startTAG("InsertPolicy").textNode(this.insertPolicy).end();
        }
        if (defaultInsertValue != null) {
            GeneralXMLTools.writeObject(writer, this.defaultInsertValue);
        }

        writer.end();
    }

    public boolean equals(Object obj) {
        return (obj instanceof CellInsertPolicyAttr)
                && ComparatorUtils.equals(this.insertPolicy, ((CellInsertPolicyAttr) obj).insertPolicy)
                && ComparatorUtils.equals(this.defaultInsertValue, ((CellInsertPolicyAttr) obj).defaultInsertValue);
    }

    public Object clone() throws CloneNotSupportedException {
        CellInsertPolicyAttr attr = (CellInsertPolicyAttr) super.clone();
        // Only formula values are copied; any other value is shared between the original and the
        // clone.
        if (this.defaultInsertValue instanceof BaseFormula) {
            attr.defaultInsertValue = ((BaseFormula) this.defaultInsertValue).clone();
        }

        return attr;
    }

    // 默认值插入时，默认值中的公式也要随行列变动而修改
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Under other policies the default value is not used, so its references are left alone.
        if (CellInsertPolicyAttr.INSERT_POLICY_DEFAULT.equals(this.getInsertPolicy())) {
            Object defaultInsertValue = this.getDefaultInsertValue();
            if (defaultInsertValue instanceof BaseFormula) {
                ((BaseFormula) defaultInsertValue).modColumnRow(mod);
            }
        }
    }
}
