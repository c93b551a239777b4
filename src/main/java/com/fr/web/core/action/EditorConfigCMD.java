/*
 * Sends the write-mode editing configuration of one sheet to the browser as a script. actionCMD
 * looks up the report session and fetches the sheet chosen by reportIndex. It then writes a
 * JavaScript assignment that stores that sheet's DOM optimizer output in a shared editConfig
 * array.
 */
package com.fr.web.core.action;

import com.fr.web.ResourceHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.cal.WriteSheet;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报编辑配置信息。
 */
public class EditorConfigCMD extends ActionNoSessionCMD {
    
    public EditorConfigCMD() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
            String sessionIDInfor) throws Exception {

        ReportSessionIDInfor fsi = (ReportSessionIDInfor) SessionDealWith
                .getSessionIDInfor(sessionIDInfor);
        // When the session is unknown, the sheet lookup is skipped and nothing at all is written
        // to the response.
        WriteSheet rs = fsi == null ? null : getCurrentWB(req, fsi);
        int index = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        if (fsi != null) {
            PrintWriter writer = ResourceHelper.createJSWriter(res);
			// The array is created only if absent, so the configs of several sheets collect side
			// by side. With reportIndex=2 the output is
			// _g().editConfig=_g().editConfig||[];_g().editConfig[2]=...;
			writer.write("_g().editConfig=_g().editConfig||[];_g().editConfig[");
            writer.write(index+"");
            writer.write("]=");
            rs.getDomOptimizer().writeJS(writer);
            writer.write(";");
            writer.flush();
            writer.close();

        }
    }

    private WriteSheet getCurrentWB(HttpServletRequest req,
            ReportSessionIDInfor sessionInfo) {
        int index = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        return (WriteSheet) sessionInfo.getReport2Show(index);
    }

    public String getCMD() {
        return "getEditorConfig";
    }

  
}
