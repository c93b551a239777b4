/*
 * Answers view_group_gettype with a JSON object giving the value type of a filter box's first
 * element. The two-argument actionCMD does nothing. The session-ID variant resolves the report
 * session and finds the box through the inherited getBoxElementBox. It then reads the map stored
 * under fr_analy_filterinfo and classifies the box's first element with getValueType.
 */
package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.report.core.box.BoxElementBox;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GroupTypeAction extends FilterActionBase implements ActionCMD {

	public String getCMD() {
		return "view_group_gettype";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
    }
    
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDText)
			throws Exception {
    	ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionIDText);
        // An expired or unknown session ID is reported through the error handler, and no JSON is
        // written.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet" + " SessionID: " + '"' + sessionIDText + '"' + " time out.");

            return;
        }

        BoxElementBox box = getBoxElementBox(req, sessionIDInfor); 
        JSONObject jo = new JSONObject();
		PrintWriter writer = WebUtils.createPrintWriter(res);
		if (box == null) {
			jo.put("error", "Wrong Submit Info!");
		} else {
			try {
				Map qbsMap = (Map) sessionIDInfor.getAttribute("fr_analy_filterinfo");
				if (qbsMap != null) {
					// The type field is set only when the map holds a non-empty array for this
					// box; otherwise the reply is an empty object {}.
					ElementBundle[] qbs = (ElementBundle[]) (ElementBundle[]) qbsMap.get(box);
					if (!ArrayUtils.isEmpty(qbs)) {
						jo.put("type", getValueType(qbs[0].getObject()));
					}
				}
			} catch (UnsupportedOperationException ex) {
				jo.put("error", ex.getMessage());
			}
		}
		jo.write(writer);
		writer.flush();
		writer.close();
	}

	// 0: 数字, 1: 日期, 2: 其他
	private static int getValueType(Object value) {
		if (value instanceof Number)
			return 0;
		if (value instanceof Date)
			return 1;
		// A formula holder is classified by its computed result, recursively, so a formula that
		// yields a Date gives 1.
		if ((value instanceof FormulaHolder)) {
			return getValueType(((FormulaHolder) value).getFormula().getResult());
		}
		return 2;
	}
}
