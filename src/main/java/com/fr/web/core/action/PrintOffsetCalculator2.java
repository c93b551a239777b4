package com.fr.web.core.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Iterator;
import java.util.List;

/**
 * The print offsets of the session's client for its report, with the other IPs whose offsets
 * for all reports can be copied (pt_submit with copy_IP).
 */
public class PrintOffsetCalculator2 extends ActionNoSessionCMD {

    public String getCMD() {
        return "pt_offset";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // null when the session has timed out.
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String ip = sessionInfor.getRemoteAddress();
        // findOffsets fills the filter, which is read afterwards for the label of the IP found.
        PrinterOffsetFilter filter = new PrinterOffsetFilter();
        float[] offsets = findOffsets(ip, sessionInfor.getWebTitle(), filter);
        JSONArray ips = new JSONArray();
        // The IPs whose settings for all reports can be copied, one entry each.
        for (Iterator it = new PrinterOffsetAction().listDistinctIP(ip, "ALL").iterator(); it.hasNext(); ) {
            ips.put(((PrinterOffsetAction) it.next()).getIP());
        }
        WebUtils.printAsJSON(res, new JSONObject().put("offset_x", offsets[0]).put("offset_y", offsets[1])
                .put("from", filter.getLabel()).put("ips", ips));
    }

    /**
     * The offsets for printing the report webTitle from ip: the setting made last for that report
     * ("SINGLE"), else the one made last for all reports ("ALL"), else none (0, 0). The filter's label
     * tells the IP whose setting was found.
     */
    public static float[] findOffsets(String ip, String webTitle, PrinterOffsetFilter filter) {
        PrinterOffsetAction action = new PrinterOffsetAction();
        // A setting for this report comes first. The all-reports setting, looked up with an empty
        // title, is only the fallback.
        List list = action.getList(ip, webTitle, "SINGLE", filter);
        if (list.isEmpty()) {
            list = action.getList(ip, "", "ALL", filter);
        }
        if (list.isEmpty()) {
            // No setting at all gives offsets (0, 0).
            return new float[]{0, 0};
        }
        PrinterOffsetAction found = (PrinterOffsetAction) list.get(0);
        // Offsets are kept as strings and parsed here. Text that is not a number throws
        // NumberFormatException.
        return new float[]{Float.parseFloat(found.getOffset_X()), Float.parseFloat(found.getOffset_Y())};
    }
}
