package com.fr.page.stable;

import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 分页时重复的标题行列和结尾行列, 以及冻结的行列. -1表示没有设置.
 */
public class ReportPageAttr implements ReportPageAttrProvider, XMLable {

    /**
     * -1 marks an unset bound; any value >= 0 counts as set.
     */
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;
    private ColumnRow freezeColumnRow = null;

    public ReportPageAttr() {
    }

    public boolean isUnUsed() {
        // The freeze setting is not checked, so a frozen attribute with no repeats still counts as
        // unused.
        return repeatHeaderRowFrom < 0 && repeatHeaderRowTo < 0 && repeatFooterRowFrom < 0 && repeatFooterRowTo < 0
                && repeatHeaderColumnFrom < 0 && repeatHeaderColumnTo < 0
                && repeatFooterColumnFrom < 0 && repeatFooterColumnTo < 0;
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("HR".equals(tagName)) {
                // A missing F or T attribute leaves that bound at -1.
                repeatHeaderRowFrom = reader.getAttrAsInt("F", -1);
                repeatHeaderRowTo = reader.getAttrAsInt("T", -1);
            } else if ("FR".equals(tagName)) {
                repeatFooterRowFrom = reader.getAttrAsInt("F", -1);
                repeatFooterRowTo = reader.getAttrAsInt("T", -1);
            } else if ("HC".equals(tagName)) {
                repeatHeaderColumnFrom = reader.getAttrAsInt("F", -1);
                repeatHeaderColumnTo = reader.getAttrAsInt("T", -1);
            } else if ("FC".equals(tagName)) {
                repeatFooterColumnFrom = reader.getAttrAsInt("F", -1);
                repeatFooterColumnTo = reader.getAttrAsInt("T", -1);
            } else if ("FreezeColumnRow".equals(tagName)) {
                String cr = reader.getAttrAsString("value", null);
                // No value attribute means no freeze.
                freezeColumnRow = cr == null ? null : ColumnRow.valueOf(cr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportPageAttr");
        // Tags HR, FR, HC and FC match the names readXML expects.
        writePair(writer, "HR", repeatHeaderRowFrom, repeatHeaderRowTo);
        writePair(writer, "FR", repeatFooterRowFrom, repeatFooterRowTo);
        writePair(writer, "HC", repeatHeaderColumnFrom, repeatHeaderColumnTo);
        writePair(writer, "FC", repeatFooterColumnFrom, repeatFooterColumnTo);
        // Written only when set; readXML leaves it null when the element is absent.
        if (freezeColumnRow != null) {
            writer.startTAG("FreezeColumnRow").attr("value", freezeColumnRow.toString()).end();
        }
        writer.end();
    }

    private static void writePair(XMLPrintWriter writer, String tag, int from, int to) {
        // A pair with both bounds negative is not written, and reading leaves it at -1, so the
        // round trip keeps it unset.
        if (from >= 0 || to >= 0) {
            writer.startTAG(tag).attr("F", from).attr("T", to).end();
        }
    }

    /**
     * The copy shares the same ColumnRow object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
