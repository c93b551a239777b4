package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A form widget showing a report block (element case). The web client loads its pages by the
 * widget name.
 */
public class ElementCaseEditor extends Widget implements ElementCaseEditorProvider {

    public static final String CASE_TAG = "FormElementCase";
    private static final String DEFAULT_CASE_CLASS = "com.fr.report.worksheet.FormElementCase";

    private FormElementCaseProvider elementCase;

    public ElementCaseEditor() {
    }

    public ElementCaseEditor(FormElementCaseProvider elementCase) {
        this.elementCase = elementCase;
    }

    public String getXType() {
        return "elementcase";
    }

    public boolean isEditor() {
        return false;
    }

    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && CASE_TAG.equals(reader.getTagName())) {
            try {
                String cls = reader.getAttrAsString("class", null);
                // Without a class attribute, the default element case class is loaded by name.
                Object ec = cls == null ? Class.forName(DEFAULT_CASE_CLASS).newInstance() : reader.getAttrAsClass().newInstance();
                reader.readXMLObject((FormElementCaseProvider) ec);
                this.elementCase = (FormElementCaseProvider) ec;
            } catch (Exception e) {
                // Any failure to load, build or read the case leaves the widget without one.
                this.elementCase = null;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (elementCase != null) {
            // The concrete class is written so readXML builds this type and not the default.
            writer.startTAG(CASE_TAG).classAttr(elementCase.getClass());
            elementCase.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        // A null case equals only another null case.
        return super.equals(obj) && (elementCase == null ? ((ElementCaseEditor) obj).elementCase == null
                : elementCase.equals(((ElementCaseEditor) obj).elementCase));
    }
}
