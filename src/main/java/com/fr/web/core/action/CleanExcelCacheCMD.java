/*
 * Handles the "clean_excel_cache" command. It drops the uploaded files and the sheet data kept
 * under the caller's session ID, then answers "success".
 */
package com.fr.web.core.action;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.upload.SmartFileManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.SheetDataManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CleanExcelCacheCMD implements RequestCMDReceiver {
    @Override
    public String getCMD() {
        return "clean_excel_cache";
    }

    /**
     * The session-less form does nothing, so the cached data is released only through the
     * session-aware overload below.
     */
    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        SmartFileManager.getInstance().removeFile(sessionID);
        SheetDataManager.getInstance().removeDataByKey(sessionID);
        // "success" is written only after both removals return. An exception from either one skips
        // the reply.
        WebUtils.printAsString(response, "success");
    }
}
