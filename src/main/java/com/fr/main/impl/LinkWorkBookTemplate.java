package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A template of a sub report that links to another template file, by its path in the reportlets
 * folder; the file is read when the template is first used.
 */
public class LinkWorkBookTemplate extends AbstractTemplateWorkBookDelegate {

    public static final String XML_TAG = "LinkWorkBookTemplate";

    private String templatePath;
    private TemplateWorkBook linked;

    public LinkWorkBookTemplate() {
    }

    public LinkWorkBookTemplate(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
        this.linked = null;
    }

    protected synchronized TemplateWorkBook getDelegate() {
        if (linked == null && StringUtils.isNotEmpty(templatePath)) {
            try {
                linked = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), templatePath);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return linked;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && (XML_TAG.equals(reader.getTagName()) || "TemplatePath".equals(reader.getTagName()))) {
            setTemplatePath(reader.getAttrAsString("path", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (templatePath != null) {
            writer.attr("path", templatePath);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        LinkWorkBookTemplate cloned = (LinkWorkBookTemplate) super.clone();
        cloned.linked = null;
        return cloned;
    }
}
