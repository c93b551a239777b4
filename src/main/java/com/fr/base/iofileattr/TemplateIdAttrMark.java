package com.fr.base.iofileattr;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The unique id of a template, kept in it as an attribute mark
 */
public class TemplateIdAttrMark implements IOFileAttrMark {

    public static final String XML_TAG = "TemplateIdAttMark";

    private String templateId = StringUtils.EMPTY;

    /**
     * used when reading xml
     */
    public TemplateIdAttrMark() {
    }

    public TemplateIdAttrMark(String templateId) {
        // Null is kept as empty, so writeXML never writes a null attribute.
        this.templateId = templateId == null ? StringUtils.EMPTY : templateId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        // Only its own tag is read; a missing attribute gives the empty id.
        if (XML_TAG.equals(reader.getTagName()) && (reader.isAttr() || reader.isChildNode())) {
            templateId = reader.getAttrAsString("TemplateId", StringUtils.EMPTY);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute name must match the one readXML reads.
        writer.startTAG(XML_TAG).attr("TemplateId", templateId).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
