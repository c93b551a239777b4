/*
 * Answers "get_fp_pageinfo" with a plain-text description of a report session's printable pages.
 * The reply holds the total print page count, then each report's starting page and paper size,
 * then two print offsets after a question mark. The session is found through the sessionID
 * parameter. An expired or unknown session is reported through the error handler instead. Paper
 * sizes are pixel counts at 72 dpi.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.PaperSize;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.ReportFunctionProcessor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintPageInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Records use of the FLASH function when a plugin function processor is registered; this
        // does not affect the reply.
        FunctionProcessor processor = ExtraClassManager.getInstance().getFunctionProcessor();
        if (processor != null) {
            processor.recordFunction(ReportFunctionProcessor.FLASH);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        String sessionID = WebUtils.getHTTPRequestParameter(req,
                "sessionID");
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith
                .getSessionIDInfor(sessionID);
        // A timed-out or unknown session ends the request here; the writer has been created but
        // nothing is written to it.
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(reportSessionIDInfor.getPrintPageCount());

        // 页面偏移
        float [] offsets = new PrintOffsetCalculator().getOffsets(reportSessionIDInfor);
        // Paper sizes go between the page count and the offsets, so two reports starting at pages
        // 0 and 5 give a reply shaped like 12;0:w,h&5:w,h?x;y.
        appendPaperSizes(reportSessionIDInfor, sb);
        sb.append('?').append(offsets[0]).append(';').append(offsets[1]);

        writer.write(sb.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 格式:;页码:宽,高&页码:宽,高&...(宽高为72dpi下的像素)
     *
     * @param reportSessionIDInfor sessionId
     * @param sb 返回打印信息
     */
    private void appendPaperSizes(ReportSessionIDInfor reportSessionIDInfor, StringBuffer sb) {
        IntList printPageSetChainPageInfo = reportSessionIDInfor.getPrintPageSetChainPageInfo();
        // Sizes are only added when there is exactly one starting page per report; otherwise the
        // reply goes straight from the page count to the '?' and the offsets.
        if (printPageSetChainPageInfo == null || printPageSetChainPageInfo.size() != reportSessionIDInfor.getWorkBook2Show().getReportCount()) {
            return;
        }
        for (int index = 0; index < printPageSetChainPageInfo.size(); index++) {
            ReportSettingsProvider reportSetting = reportSessionIDInfor.getReport2Show(index).getReportSettings();
            // Missing report settings or a missing paper setting fall back to defaults, so each
            // report still adds a size.
            if (reportSetting == null) {
                reportSetting = ReportSettings.DEFAULTSETTINGS;
            }
            PaperSettingProvider paperSetting = reportSetting.getPaperSetting();
            if (paperSetting == null) {
                paperSetting = (PaperSettingProvider) StableFactory.getMarkedInstanceObjectFromClass("PaperSetting", PaperSettingProvider.class);
            }
            PaperSize paperSize = paperSetting.getPaperSize();
            // A paper size other than A4 is only logged as an error; its actual size is still
            // sent.
            if (!ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A4)) {
                FRContext.getLogger().error(Inter.getLocText("FR-Engine_NS_print_flashPaperSetting"));
            }
            int pw = paperSize.getWidth().toPixI(72);
            int ph = paperSize.getHeight().toPixI(72);
            // The first entry is prefixed with ';' and each later one with '&', matching the
            // format in the method comment.
            sb.append(index == 0 ? ';' : '&');
            sb.append(printPageSetChainPageInfo.get(index)).append(':').append(pw).append(',').append(ph);
        }
    }

    @Override
    public String getCMD() {
        return "get_fp_pageinfo";
    }
}
