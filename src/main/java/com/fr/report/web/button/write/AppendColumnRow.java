/*
 * Defines the toolbar button that adds rows or columns to the report. On click it passes count to
 * the content panel's appendReportRC, and it stores count in XML only when it differs from the
 * default 1.
 */
package com.fr.report.web.button.write;

import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.form.ui.ToolBarButton;
import com.fr.form.ui.WebContentUtils;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 新增列行按钮
 *
 */
public class AppendColumnRow extends ToolBarButton {

    private int count = 1;

    public AppendColumnRow() {
        super(TemplateUtils.i18nTpl("FR-Engine_Add_Record"), IconManager.APPENDROW.getName());
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * 单击响应
     */
    protected JavaScriptImpl clickAction(Repository repository) {

        // The count is inlined into the script, so a count of 3 gives appendReportRC(3).
        return new JavaScriptImpl(WebContentUtils.getContentPanel(repository) + ".appendReportRC(" + count + ")");
        
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The default 1 is not written, and readXML keeps 1 when the Count tag is absent.
        if (count == 1) {
			return;
		}
        writer.startTAG("Count").textNode(String.valueOf(count))
                .end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tagValue = null;
            if (tagName.equals("Count")) {
                tagValue = reader.getElementValue();
                if (tagValue != null) {
                    // Integer.valueOf throws NumberFormatException for non-numeric text.
                    setCount(Integer.valueOf(tagValue));

                }
            }
        }
    }
}
