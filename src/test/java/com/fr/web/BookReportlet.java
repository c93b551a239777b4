package com.fr.web;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;

/**
 * A reportlet class (reportlet=com.fr.web.BookReportlet&amp;book=path) that reads the template of
 * reportlets/path with TemplateWorkBookIO, the way the server does once the licence lets a
 * template through; a path starting with / is a template of the test class path.
 */
public class BookReportlet extends Reportlet {

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        Object book = req.getParameter("book");
        TemplateWorkBook template;
        try {
            template = String.valueOf(book).startsWith("/") ? readResource(String.valueOf(book))
                    : TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), String.valueOf(book));
        } catch (Exception e) {
            throw new WebletException(e.getMessage(), e);
        }
        if (template == null) {
            throw new WebletException("Template " + book + " not found.");
        }
        return template;
    }

    private static TemplateWorkBook readResource(String path) throws Exception {
        InputStream in = BookReportlet.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            WorkBook template = new WorkBook();
            template.readStream(in);
            return template;
        } finally {
            in.close();
        }
    }
}
