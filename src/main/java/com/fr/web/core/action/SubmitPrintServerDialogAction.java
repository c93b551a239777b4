/*
 * Handles the "submit_print_server_dialog" command, which prints a session's preview pages on the
 * server. The "range" parameter picks the pages, and the chosen page set is printed to the named
 * server printer or, when none is given, with a null printer name. The reply is "true" or "false".
 */
package com.fr.web.core.action;

import com.fr.cache.list.IntList;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.print.PrintUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SubmitPrintServerDialogAction extends ActionNoSessionCMD {

    public SubmitPrintServerDialogAction() {
    }


    public String getCMD() {
        return "submit_print_server_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor dat = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (dat == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        PageSetProvider pageSet = null;
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        // A missing range is treated the same as "all", which prints the whole preview page set.
        if (range == null || range.equals("all")) {
            pageSet = dat.getPrintPreviewPageSet4Traversing();
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            ReportPageProvider[] tpArr = new ReportPageProvider[1];
            tpArr[0] = dat.getPrintPreviewReportPage(pageIndex);
            // A single page is wrapped in an ArrayPageSet with a false flag so that PrintUtils
            // gets a page set in every branch.
            pageSet = (PageSetProvider) StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{tpArr, Boolean.valueOf(false)}, PageSetProvider.class);
        } else if (range.equals("specify")) {
            String specifyPages = WebUtils.getHTTPRequestParameter(req, "specify");
            List rstList = new ArrayList();
            // Page numbers are comma-separated decimals, sorted and then deduplicated, so "3,1,3"
            // prints pages 1 and 3 in that order.
            IntList ilt = IntList.toIntListDecimal(specifyPages, ',');
            ilt.sort();
            ilt.removeEqual();
            for (int i = 0; i < ilt.size(); i++) {
                rstList.add(dat.getPrintPreviewReportPage(ilt.get(i)));
            }
            
            ReportPageProvider[] array = (ReportPageProvider[]) rstList.toArray(new ReportPageProvider[rstList.size()]);
            pageSet = (PageSetProvider) StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{array, Boolean.valueOf(false)}, PageSetProvider.class);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            String serverPrinterName = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            if (StringUtils.isNotBlank(serverPrinterName)) {
                PrintUtils.print(pageSet, false, serverPrinterName);
            } else {
                PrintUtils.print(pageSet, false, null);
            }
            writer.print(true);
        } catch (PrinterException e) {
            e.printStackTrace();
            writer.print(false);
        }
        writer.flush();
        writer.close();
    }

}
