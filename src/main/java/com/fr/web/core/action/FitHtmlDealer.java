package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.general.GeneralUtils;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 自适应页面: 用会话的展示方式重新输出报表页面, 表单会话输出表单页面
 */
public class FitHtmlDealer {

    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still make only one
     * instance.
     */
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
        // A form session gets the form page. Any other non-report session is answered as timed
        // out, including a null one, which fails instanceof.
        SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
        if (info instanceof FormSessionIDInfor) {
            writeFormPage(sessionID, (FormSessionIDInfor) info, res);
            return;
        }
        if (!(info instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) info;
        Actor actor = sessionIDInfor.getActor();
        Map<String, Object> paraMap = actor.createContext4Tpl(req, sessionIDInfor);
        // A non-empty locale saved with the session parameters wins. The request's fr_locale is
        // used only when the session has none.
        String locale = (String) sessionIDInfor.getParameterValue("fr_locale");
        paraMap.put("__fr_locale__", StringUtils.isNotEmpty(locale) ? locale : WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        paraMap.put("__v__", GeneralUtils.readBuildNO());
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        actor.flushHtml(req, res, paraMap, sessionIDInfor);
    }

    /**
     * 表单页面: 页面脚本(js/rtype/form.js)按表单的主体放好控件, 载入报表块的内容
     */
    private void writeFormPage(String sessionID, FormSessionIDInfor sessionIDInfor, HttpServletResponse res) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("charset", "UTF-8");
        // The title is html-encoded before it goes into the page template.
        map.put("title_html", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        map.put("csslink", "");
        map.put("loading", "<div id=\"fr-form-content\" style=\"position:relative;\">Loading...</div>");
        // The session id is passed to FR_FORM.load, which runs after form.js has been read into
        // the same script.
        map.put("script", BaseUtils.readResourceAsString("/com/fr/web/core/js/rtype/form.js")
                + "\nFR_FORM.load('" + sessionID + "');");
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, map);
    }
}
