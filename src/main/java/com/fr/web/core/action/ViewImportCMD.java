/*
 * Hands back template content values that the session holds in its TRMAP attribute, removing each
 * value as it is read. The session is looked up by ID first, and a timeout error is written if it
 * is gone. Otherwise the keys listed in the son parameter are resolved into a JSON array, which is
 * printed as the response.
 */
package com.fr.web.core.action;

import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取并移除会话中缓存的模板内容值
 */
public class ViewImportCMD implements ActionCMD {
		
    public String getCMD() {
		return "read_t_content";
	}
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception
    {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        try {
            writeReportSubValues(req, res, sessionIDInfor);
        } catch (Exception e) {
            // Any failure while reading or writing is rethrown as the exception built by
            // FRLogManager.createLogPackedException.
            throw FRLogManager.createLogPackedException(e);
        }
    }
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception
    {
    	
    }
	
	/**
	 * 按请求中的键(从下标1开始)取出TRMAP中的值并输出，取出后从TRMAP中移除
	 * @param req 请求
	 * @param res 响应
	 * @param sessionIDInfor 会话信息
	 * @throws Exception 处理异常
	 */
	private void writeReportSubValues(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor) throws Exception
	{
		String index = WebUtils.getHTTPRequestParameter(req, "son");
		JSONArray indexJA = (JSONArray) JSONUtils.jsonDecode(index);
		
		Map tValues = (Map) sessionIDInfor.getAttribute("TRMAP");
		JSONArray json = JSONArray.create();
		
		// Element 0 of son is skipped, so ["x","a","b"] returns the values of a and b in that
		// order and removes both from TRMAP. With no TRMAP, or fewer than two elements, an empty
		// array is written.
		if (tValues != null && indexJA.length() > 1) {
			for (int i = 1; i < indexJA.length(); i++ ) {
				String key = indexJA.optString(i);
				json.put(tValues.get(key));
				tValues.remove(key);
			}
		}
		
		WebUtils.printAsJSON(res, json);
	}
    
}
