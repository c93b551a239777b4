/*
 * Handles the "c_cache_excel" command: it stores the uploaded Excel file for the given session,
 * then answers with that session's sheet names as a JSON string.
 */
package com.fr.web.core.action;

import com.fr.json.JSONObject;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 缓存上传的Excel并返回其sheet名.
 * 
 */
public class CacheExcelAction implements RequestCMDReceiver {


    public CacheExcelAction(){


    }

    public String getCMD() {
        return "c_cache_excel";
    }

    /**
     * 逻辑处理
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebExcelUtils.cacheTMPExcel(req, res, sessionID);
        // Caching has to finish first, since the sheet names are looked up by the same session ID
        // that cacheTMPExcel has just filled.
        WebUtils.printAsString(res, JSONObject.valueToString(WebExcelUtils.getSheetsName(sessionID)));
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

    }
}
