/*
 * Handles the "refresh_report" command by calling refresh on one sheet's report provider or on
 * every sheet of the session's write-result book. On success the reply is an empty JSON object;
 * when a refresh throws it carries an "error" message.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.stable.collections.map.IntMap;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于刷新单个或所有的sheet。
 */
public class RefreshReportAction extends ActionNoSessionCMD{

    @Override
    public String getCMD() {
        return "refresh_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        // The default is -1, and any negative index means every sheet is refreshed.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", -1);
        JSONObject json = JSONObject.create();
        try {
            WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
            if (bookDataProvider != null) {
                if (reportIndex >= 0) {
                    WriteResultReportDataProvider reportDataProvider = bookDataProvider.getReport(reportIndex, deal);
                    // An index with no report provider is ignored without an error.
                    if (reportDataProvider != null) {
                        reportDataProvider.refresh();
                    }
                } else {
                    // Elements of getReports are cast to IntMap.Entry and each entry's value to
                    // the report provider.
                    Iterator it = bookDataProvider.getReports(deal).iterator();
                    while (it.hasNext()) {
                        // An exception from one sheet's refresh leaves the loop, so later sheets
                        // are not refreshed.
                        IntMap.Entry entry = (IntMap.Entry) it.next();
                        ((WriteResultReportDataProvider) entry.value).refresh();
                    }
                }
            }
        } catch (Exception e) {
            json.put("error", e.getMessage());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        json.write(writer);
        writer.flush();
        writer.close();
    }
}
