package com.fr.main.impl;

import com.fr.main.TemplateWorkBook;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.cache.ReportCacheManager;

/**
 * A template of a sub report that links to another template file, by its path in the reportlets
 * folder; the file is read when the template is first used, and again when it has changed.
 */
public class LinkWorkBookTemplate extends AbstractTemplateWorkBookDelegate {

    /**
     * The element name written by writeXML; readXML also accepts it as a child element.
     */
    public static final String XML_TAG = "LinkWorkBookTemplate";

    private String templatePath;

    public LinkWorkBookTemplate() {
    }

    public LinkWorkBookTemplate(String templatePath) {
        this.templatePath = templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * The linked template, kept by the report cache like a reportlet's: read again when its file
     * has changed.
     */
    protected TemplateWorkBook getDelegate() {
        // A null or empty path links to nothing, so this returns null and callers must handle a
        // missing book.
        if (StringUtils.isEmpty(templatePath)) {
            return null;
        }
        return ReportCacheManager.getInstance().getReportEntry(templatePath).getTemplateWorkBook();
    }

    public void readXML(XMLableReader reader) {
        // Either element carries the path in its "path" attribute; when the attribute is absent,
        // the path becomes null.
        if (reader.isChildNode() && (XML_TAG.equals(reader.getTagName()) || "TemplatePath".equals(reader.getTagName()))) {
            setTemplatePath(reader.getAttrAsString("path", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null path writes the element with no attribute, which readXML reads back as null.
        if (templatePath != null) {
            writer.attr("path", templatePath);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
