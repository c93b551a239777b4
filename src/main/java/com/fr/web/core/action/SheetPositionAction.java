package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Ajax请求sheet页签的位置。
 * 返回值是Sheet位置枚举值，未配置时为3。
 */
public class SheetPositionAction extends ActionNoSessionCMD {

    /**
     * 获取命令的CMD.
     * @return 命令的CMD.
     */
    public String getCMD() {
        return "sheet_position";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 获取此次请求的sessionid所对应的已执行的Workbook
       
    	ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        ReportWebAttr reportWebAttr = infor.getContextBook().getReportWebAttr();
        WebWrite ww = null;
        if(reportWebAttr == null){
            reportWebAttr =
                (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        if(reportWebAttr!= null){
            ww = reportWebAttr.getWebWrite();

        }
        if(ww == null){
            ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);

            if(rwa != null){
                ww = rwa.getWebWrite();
            }
        }
        int sheetPost=3;
        if (ww!=null){

            sheetPost=ww.getSheetPosition();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(sheetPost+"");
        writer.flush();
        writer.close();
    }
}
