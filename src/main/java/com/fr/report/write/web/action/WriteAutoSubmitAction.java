package com.fr.report.write.web.action;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.fun.FormatActionProvider;
import com.fr.stable.ActorFactory;
import com.fr.web.WebletException;
import com.fr.web.core.action.ReportCMDReceiver;
import com.fr.web.reportlet.TemplateReportlet;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;
import java.util.Map;

/**
 * format=submit: executes the reportlet of the request in write mode with the parameters of the
 * request and submits its data at once, without showing a page; answers {"success":...}.
 */
public class WriteAutoSubmitAction implements FormatActionProvider {

    public WriteAutoSubmitAction() {
    }

    public void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject result = new JSONObject();
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        TemplateWorkBook template = null;
        try {
            // Read as every reportlet is, so the same checks apply.
            template = path == null ? null : new TemplateReportlet(path).createReport(AbstractReportletRequest.getInstance(req));
        } catch (WebletException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result.put("info", e.getMessage());
        }
        // template is null when the reportlet parameter is missing or reading failed. The message
        // of a failure is kept as info; otherwise the info names the path, e.g. "No reportlet:
        // null".
        if (template == null) {
            result.put("success", false);
            if (!result.has("info")) {
                result.put("info", "No reportlet: " + path);
            }
        } else {
            Map parameters = WebUtils.parameters4SessionIDInfor(req);
            // The cast below needs the book run by the write actor to be a WriteWorkBook.
            ResultWorkBook book = template.execute(parameters, ActorFactory.getActor("write"));
            ReportCMDReceiver.submit(result, (WriteWorkBook) book, template, parameters);
        }
        // Only a WebletException while reading becomes a JSON answer. An exception from execute or
        // submit leaves doAction before anything is written.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        result.write(writer);
        writer.flush();
        writer.close();
    }
}
