package com.fr.web.core.action;

import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.reportlet.TemplateReportlet;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

/**
 * print: the pages the print applet prints, as page XML (a "Pages" element holding a "Page" for
 * each page, see PageXmlOperator): the print pages of the session, or, for a request without
 * session, those of the template named by filename (relative to the reportlets folder) executed
 * with the parameters of the request.
 */
public class ReportCmdAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "print";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PageSetProvider pageSet;
        // A null session, or a session of another kind, goes the no-session way below.
        SessionIDInfor session = SessionDealWith.getSessionIDInfor(sessionID);
        if (session instanceof ReportSessionIDInfor) {
            pageSet = ((ReportSessionIDInfor) session).getPrintPreviewPageSet4Traversing();
        } else {
            String filename = WebUtils.getHTTPRequestParameter(req, "filename");
            // read as reportlets are, so that the template count allowed by the licence holds here too
            TemplateWorkBook template = StringUtils.isEmpty(filename) ? null
                    : new TemplateReportlet(filename).createReport(null);
            // This is reached with an empty filename or an unreadable template. The message blames
            // the session when a sessionID was given, and otherwise the filename.
            if (template == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, StringUtils.isEmpty(sessionID)
                        ? "No template to print: " + filename + "." : "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            Map<String, Object> parameters = WebUtils.parameters4SessionIDInfor(req);
            // The same page actor executes the template and then gives the page set of the result.
            Actor actor = ActorFactory.getActor("page");
            ResultWorkBook book = template.execute(parameters, actor);
            pageSet = actor.getPageSet(book);
        }
        writePages(pageSet, res);
    }

    private void writePages(PageSetProvider pageSet, HttpServletResponse res) throws Exception {
        PageXmlProvider pageXml = (PageXmlProvider) StableFactory.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);
        res.setContentType("text/xml;charset=UTF-8");
        OutputStream out = res.getOutputStream();
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Pages>");
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page = pageSet.getPage(i);
            // A null page ends the loop, so the pages after it are not written even though size()
            // counted them.
            if (page == null) {
                break;
            }
            // Each page is written to its own buffer so that its XML declaration can be dropped. A
            // second declaration inside Pages would not be well-formed XML.
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            pageXml.xmlizable(page, one, true);
            writer.write(withoutDeclaration(one.toString("UTF-8")));
        }
        writer.write("</Pages>");
        writer.flush();
        // The writer is flushed before the stream is closed, so no buffered characters are lost.
        out.close();
    }

    /**
     * The XML of one page without its XML declaration, to be put inside "Pages".
     */
    private static String withoutDeclaration(String xml) {
        // For example, <?xml version="1.0"?><Page/> becomes <Page/>. A declaration without a
        // closing ?> is left as it is.
        if (xml.startsWith("<?xml")) {
            int end = xml.indexOf("?>");
            return end < 0 ? xml : xml.substring(end + 2);
        }
        return xml;
    }
}
