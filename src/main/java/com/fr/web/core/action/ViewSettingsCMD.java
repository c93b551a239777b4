/*
 * Returns the filter state of one analysis element box for "view_get_filter_item": visible item
 * indexes, an optional item list with counts, and the smallest and largest values. It resolves the
 * session, finds the element box from the request, and looks up that box's bundles in the session
 * attribute "fr_analy_filterinfo". A missing session goes to the error handler; a missing box or
 * an unsupported operation yields "error"; no stored bundles yields an empty object.
 */
package com.fr.web.core.action;

import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewSettingsCMD extends FilterActionBase implements ActionCMD {
    public String getCMD() {
        return "view_get_filter_item";
    }
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionIDInfo) throws Exception {
        ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfo);							
        if (info == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionIDInfo + "\" time out.");
            return;
        }
        BoxElementBox elementBox = getElementBox(req, info);
        JSONObject jo = new JSONObject();		
        PrintWriter pw = WebUtils.createPrintWriter(res);
        if (elementBox == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            try {
                Map map = (Map) info.getAttribute("fr_analy_filterinfo");
                if (map != null) {
                    ElementBundle[] bundles = (ElementBundle[]) map.get(elementBox);
                    if (!ArrayUtils.isEmpty(bundles)) {
                        JSONArray visibles = new JSONArray();
                        Object start = null, end = null, object;
                        // "fitems" holds indexes, not values: with three bundles where the second
                        // is hidden it becomes [0,2]. Non-formula objects feed the running minimum
                        // and maximum, so objects 5, 2 and 9 give start 2 and end 9.
                        for (int i = 0; i < bundles.length; i++) {
                            // 隐藏的对象不返给客户端
                            if (bundles[i].isVisible()) {
                                visibles.put(i);
                            }
                            object = bundles[i].getObject();
                            if (!(object instanceof FormulaHolder)) {
                                start = start == null ? object : Utils.min(object, start);
                                end = end == null ? object : Utils.max(object, end);
                            }
                        }
                        jo.put("fitems", visibles);
                        // Only the first bundle decides whether "items" is built; each entry then
                        // carries its index as value, the formula result or object as text, and
                        // its element count, and formula results also join the min/max.
                        if (bundles[0].getObject() instanceof FormulaHolder) {
                            JSONArray ja = new JSONArray();
                            for (int i = 0; i < bundles.length; i++) {
                                ElementBundle bundle = bundles[i];
                                Object o = bundle.getObject();
                                if (o instanceof FormulaHolder) {
                                    o = ((FormulaHolder) o).getFormula().getResult();
                                }
                                ja.put(new JSONObject().put("value", i).put("text", o).put("count", bundle.getElements().length));
                                start = start == null ? o : Utils.min(o, start);
                                end = end == null ? o : Utils.max(o, end);
                            }
                            jo.put("items", ja);
                        }
                        // 如果是日期，转换为Date
                        if (start instanceof Timestamp) {
                            start = new Date(((Timestamp) start).getTime());
                        }
                        if (end instanceof Timestamp) {
                            end = new Date(((Timestamp) end).getTime());
                        }
                        jo.put("start", start);
                        jo.put("end", end);
                    }
                }
            } catch (UnsupportedOperationException e) {
                jo.put("error", e.getMessage());
            }
        }
        jo.write(pw);
        pw.flush();
        pw.close();
    }
    
    /**
     * The overload without a session id does nothing; only the session-id overload answers this
     * command.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        
    }
}
