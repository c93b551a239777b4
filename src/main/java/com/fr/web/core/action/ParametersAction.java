/*
 * Handles parameters_d by applying newly submitted parameters to an existing report session and
 * dropping results computed from the old ones. It answers with an empty string. First, when the
 * HTTP session carries a user name and the template has an id, it records the parameter execution
 * through LogUtils.
 */
package com.fr.web.core.action;

import com.fr.base.iofileattr.TemplateIdAttrMark;
import com.fr.log.LogUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ParametersAction extends ActionNoSessionCMD{

	/**
	 * 返回命令cmd
	 * @return cmd
	 */
	public String getCMD() {
		return "parameters_d";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDText) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionIDText);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: " + '"' + sessionIDText + '"' + " time out.");

            return;
        }
        
        // getSession(false) does not create an HTTP session. Without one, or without fr_username,
        // no record is written but the parameters are still applied.
        HttpSession session = req.getSession(false);
		if (session != null) {
			String userName = (String)session.getAttribute("fr_username");
			if (StringUtils.isNotEmpty(userName)) {
				TemplateIdAttrMark tic = (TemplateIdAttrMark) sessionIDInfor.getIOFileAttrMark("TemplateIdAttMark");
				//跳过空指针异常
				if (tic != null && StringUtils.isNotEmpty(tic.getTemplateId())) {
					LogUtils.recordParamsExeRecord(tic.getTemplateId(), req.getParameter("__parameters__"), userName);
				}
			}
		}
		        
        //清除掉以前的缓存
        sessionIDInfor.clearDataModelCaches();
        
        //循环将SessionIDInfor中的信息读出,并将参数信息从中读取出来
        sessionIDInfor.applySessionIDInforParameters(req);

        //这里也得重设一下数据
        sessionIDInfor.clearPageSet();
        // Page sets and performance info are cleared after the new parameters are applied, so the
        // next page or print-preview request is computed with them. The data-model caches were
        // cleared before the apply step for the same reason.
        sessionIDInfor.clearPrintPreviewPageSet();
        sessionIDInfor.clearPerformanceInfo();

        WebUtils.printAsString(res, "");    
    }   
}
