package com.fr.web.core.action;

import com.fr.general.GeneralUtils;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.StringUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自适应页面: 用会话的展示方式重新输出报表页面
 */
public class FitHtmlDealer {

    private static FitHtmlDealer instance = null;

    private FitHtmlDealer() {
    }

    /**
     * 实例
     *
     * @return 实例
     */
    public static synchronized FitHtmlDealer getInstance() {
        if (instance == null) {
            instance = new FitHtmlDealer();
        }
        return instance;
    }

    /**
     * 输出会话的报表页面
     *
     * @param sessionID 会话id
     * @param req       请求
     * @param res       响应
     * @throws Exception 输出出错
     */
    public void dealWith(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (!(info instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) info;
        Actor actor = sessionIDInfor.getActor();
        Map<String, Object> paraMap = actor.createContext4Tpl(req, sessionIDInfor);
        String locale = (String) sessionIDInfor.getParameterValue("fr_locale");
        paraMap.put("__fr_locale__", StringUtils.isNotEmpty(locale) ? locale : WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        paraMap.put("__v__", GeneralUtils.readBuildNO());
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        actor.flushHtml(req, res, paraMap, sessionIDInfor);
    }
}
