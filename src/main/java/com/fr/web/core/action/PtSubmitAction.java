/*
 * Handles the "pt_submit" command, which stores printer offset settings for the client IP of a
 * report session. The request's type picks the action, and the settings are stored either directly
 * or as a link to another IP's setting, depending on copy_IP. Insert and update go through
 * PrinterOffsetAction, and OffsetIPRelativeAction holds the links.
 */
package com.fr.web.core.action;

import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PtSubmitAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pt_submit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // type is parsed before the session is checked, so a missing or non-numeric type throws
        // before any time-out handling.
        int type = Integer.parseInt(
                WebUtils.getHTTPRequestParameter(req, "type")
        );

        ReportSessionIDInfor sessionInfor = findSessionInfor(req, res, op);
        if (sessionInfor == null) {
            return;
        }

        String currentIP = sessionInfor.getRemoteAddress();
        // Offsets are read and saved only when the session has a non-empty remote address;
        // otherwise the command does nothing.
        if (currentIP != null && !(currentIP.equals(""))) {
            float[] local = {0, 0};
            local[0] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_x"));
            local[1] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_y"));
            String copyIP = WebUtils.getHTTPRequestParameter(req, "copy_IP");

            applyOffsetByType(type, currentIP, local, sessionInfor.getWebTitle(), copyIP);
        }


    }

    private ReportSessionIDInfor findSessionInfor(HttpServletRequest req, HttpServletResponse res, String op) {
        ReportSessionIDInfor dat = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(op);
        if (dat == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + op + "\" time out.");
            return null;
        }
        return dat;
    }

    /**
     * Type 0 resets this report's offset to (0,0) as a single, own setting. Type 1 removes this
     * IP's single settings for the report, then saves the posted offset as the "ALL" setting with
     * an empty title. Type 2 saves the posted offset for this report only. Any other type changes
     * nothing and returns false.
     */
    private boolean applyOffsetByType(int type, String currentIP, float[] local,
                                      String webTitle, String copyIP) {
        boolean result = false;
        switch (type) {
            case 0:
                result = applyOffsetToSingle(currentIP, new float[]{0, 0}, webTitle, "localOffset");
                break;
            case 1:
                removeOffsetSettingByIp(currentIP, webTitle);
                result = applyOffsetToAll(currentIP, local, copyIP);
                break;
            case 2:
                result = applyOffsetToSingle(currentIP, local, webTitle, copyIP);
                break;
        }
        return result;
    }

    private boolean applyOffsetToAll(String useIP, float[] local, String copyIP) {
        return insertOffsetSetting(useIP, local, "", "ALL", copyIP);
    }

    private boolean applyOffsetToSingle(String ip, float[] offset, String webTitle, String copyIP) {
        return insertOffsetSetting(ip, offset, webTitle, "SINGLE", copyIP);
    }

    /**
     * copyIP "newOffset" or "localOffset" means the setting belongs to this IP; any other value is
     * taken as the IP whose setting is linked. The first matching stored setting supplies the id;
     * with no match the id of a fresh PrinterOffsetAction is used.
     */
    private boolean insertOffsetSetting(String ip, float[] offset, String webTitle,
                                        String type, String copyIP) {
        String linkIP = copyIP;
        if (copyIP.equals("newOffset") || copyIP.equals("localOffset")) {
            linkIP = ip;
        }
        PrinterOffsetAction local = new PrinterOffsetAction();
        List localList = local.getList(linkIP,
                webTitle, type, new PrinterOffsetFilter());
        Iterator iter = localList.iterator();
        if (iter.hasNext()) {
            local = (PrinterOffsetAction) iter.next();
        }
        return saveOffsetSetting(local.getId(), ip, copyIP, offset, webTitle, type);
    }

    private void removeOffsetSettingByIp(String ip, String webTitle) {
        removeSettingByMode(ip, webTitle, "SINGLE", '0');
    }

    /**
     * Builds the filter from the IP, and adds the report title and sign only when the title is
     * non-null. Mode '0' calls removeSetting, '1' deleteByMap and '2' removeLinkSetting; any other
     * mode does nothing.
     */
    private void removeSettingByMode(String ip, String webTitle, String type, char mode) {
        PrinterOffsetAction local = new PrinterOffsetAction();
        Map params = new HashMap();
        params.put("IP", ip);
        if (webTitle != null) {
            params.put("CPTNAME", webTitle);
            params.put("I_SIGN", type);
        }
        switch (mode) {
            case '0':
                local.removeSetting(params);
                break;
            case '1':
                local.deleteByMap(params);
                break;
            case '2':
                local.removeLinkSetting(params);
                break;
        }
    }

    /**
     * For an own setting, links for this IP are removed first, and "newOffset" forces id -1 before
     * the offset is inserted or updated. For a copied setting, stored entries for this IP are
     * deleted, and a link from this IP to setting id is saved. It reuses the id of the first
     * existing link, if there is one.
     */
    private boolean saveOffsetSetting(long id, String ip,
                                      String copyIP, float[] offset, String webTitle, String type) {
        PrinterOffsetAction local = new PrinterOffsetAction(id, ip, offset, webTitle, type);

        if (copyIP.equals("newOffset") || copyIP.equals("localOffset")) {
            removeSettingByMode(ip, webTitle, type, '2');
            if (copyIP.equals("newOffset")) {
                local.setId(-1);
            }
            return local.insertOrUpdate(local);
        } else {
            removeSettingByMode(ip, webTitle, type, '1');
            OffsetIPRelativeAction relativeAction = new OffsetIPRelativeAction();
            List localList = relativeAction.getRelativeList(id, ip);
            Iterator iter = localList.iterator();
            if (iter.hasNext()) {
                relativeAction = (OffsetIPRelativeAction) iter.next();
            }
            return local.insertOrUpdate(new OffsetIPRelativeAction(relativeAction.getId(), id, ip));
        }
    }
}
