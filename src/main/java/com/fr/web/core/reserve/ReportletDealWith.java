/*
 * Handles a report request once a session has been generated for it. It checks that the session
 * exists and runs any registered pretreatment extension. It then either exports, writes offline
 * data or renders the page. Page rendering looks up the session info and branches on the
 * requesting device. Mobile clients get JSON describing fit, toolbar, sheets and parameter
 * widgets. Other clients get an HTML page whose template context also holds the locale, the build
 * number and any script and style snippets contributed by extensions. All methods are static and
 * share no state apart from the fixed Expires value.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.mobile.utils.MobileUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExportKeepSessionProcessor;
import com.fr.report.fun.FormatActionProvider;
import com.fr.report.fun.ReportPretreatmentProcessor;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptPlaceHolder;
import com.fr.stable.fun.StylePlaceHolder;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 多报表模块的处理代码包括平台以及报表块
 */
public class ReportletDealWith {
    /**
     * Passed to setDateHeader as milliseconds since the epoch, so Expires names an instant just
     * before 1970 and the page is already stale when it arrives.
     */
    private static int CACHEEXPIRES = -10;

    /**
     * Only static helpers; no instances are made.
     */
    private ReportletDealWith() {
    }

    /**
     * 多报表主方法，单个报表的生成
     *
     * @param req  请求
     * @param res  响应
     * @param ws   数据
     * @throws Exception    异常
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet ws) throws Exception {
        // 生成内存中的会话IDInfor
        String sessionID = SessionDealWith.generateSessionID(req, res, ws);

        // A null ID, or one the session store does not hold, ends the request here; this method
        // writes nothing more to the response.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // 报表前处理
        ReportPretreatmentProcessor prepare = (ReportPretreatmentProcessor)ExtraReportClassManager.getInstance().getSingle("ReportPretreatmentProcessor");
        // The pretreatment extension is optional; when one is registered it runs before any
        // branch, so it sees every export, offline and page request for this session.
        if (prepare != null) {
            prepare.process(req, res, sessionID);
        }

        // The branches are tested in order: any non-null format value selects export, and
        // isWriteOfflinePage is only consulted when format is absent.
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            // 导出
            ExportKeepSessionProcessor processor = (ExportKeepSessionProcessor)ExtraReportClassManager.getInstance().getSingle("ExportKeepSessionProcessor");

            // keepAwakenSession runs before the export and stopAwakenSession after it returns, so
            // an optional extension can hold the session open for the length of the export.
            if (processor != null) {
                processor.keepAwakenSession(sessionID);
            }

            turnToExport(req, res, sessionID);

            if (processor != null) {
                processor.stopAwakenSession(sessionID);
            }

        } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) {
            // 离线操作，下载离线数据
            OfflineUtils.offlineWrite(req, res, WebUtils.createPrintWriter(res), "{"+ "sessionID:\""+ sessionID+ "\"}");
        } else {
            // 生成历史报表
            dealWithPageHtml(req, res, sessionID, ActorFactory.getActor(req));
        }
    }

    /**
     * A format-specific provider from FormatActionFactory takes over the whole request when one
     * exists; otherwise the built-in export runs, in embedded mode only when __embed__ is exactly
     * the string true.
     */
    public static void turnToExport(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        FormatActionProvider formatActionProvider = FormatActionFactory.getReqProcessor(WebUtils.getHTTPRequestParameter(req, "format"));
        if (formatActionProvider != null) {
            formatActionProvider.doAction(req, res);
        } else {
            ExportService.dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
        }
    }

    /**
     * 多报表主方法，单个报表的生成
     *
     * @param req        请求
     * @param res        响应
     * @param reportlet  EmbeddedTplReportlet
     * @throws Exception    异常
     */
    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res, EmbeddedTplReportlet reportlet) throws Exception {
        // 生成内存中的会话IDInfor
        String sessionID = SessionDealWith.generateSessionID(req, res, reportlet);
        // Same guard as dealWithReportlet, but with no pretreatment or export: an embedded
        // reportlet goes straight to page rendering with the reportlet's own actor.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // 生成历史报表
        dealWithPageHtml(req, res, sessionID, reportlet.getActor());
    }

    /**
     * 生成Html文件, 或者移动端的js
     *
     * @param req  请求
     * @param res  响应
     * @param sessionID  会话id
     * @param actor  actor
     * @throws Exception    异常
     */
    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID, Actor actor) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // A session ID with no stored info returns without writing a response.
        if (sessionIDInfor == null) {
            return;
        }
        // Device detection picks the output: mobile clients get JSON, all others get HTML.
        if (WebUtils.getDevice(req).isMobile()) {
            dealWithMobile(req, res, (ReportSessionIDInfor) sessionIDInfor, actor);
        } else {
            dealWithHtml(req, res, (ReportSessionIDInfor) sessionIDInfor, actor);
        }
    }

    public static void dealWithMobile(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor actor) throws Exception {
        JSONObject jo = JSONObject.create();
        // The actor used below is read from the session info, so the actor argument does not
        // affect the mobile JSON.
        Actor acotr = sessionIDInfor.getActor();

        JSONObject fitConfig = getFitConfigJson(sessionIDInfor);
        JSONObject toolbarConfig = getToolBarConfigJson(sessionIDInfor);
        JSONObject reportWebAttr = null;

        jo.put("fitConfig", fitConfig);
        jo.put("toolbarConfig", toolbarConfig);
        jo.put("isUseHTML", sessionIDInfor.getContextBook().getReportMobileAttr().isUseHTML());
        jo.put("hash5", MobileUtils.hasH5());
        // reportAttr is added only when the actor builds a non-null mobile attribute object, so
        // the key is optional for the client.
        if ((reportWebAttr = acotr.createReportWebAttr4Mobile(req, sessionIDInfor)) != null) {
            jo.put("reportAttr", reportWebAttr);
        }
        jo.put("sessionid", sessionIDInfor.getSessionID());
        jo.put("schShowType", acotr.getScheduleShowType());
        // The sheets array is sent only for books with more than one report; with one report the
        // key is absent. Null names are skipped, so three reports with one unnamed give a
        // two-element array whose positions no longer match report indexes.
        int tabCount = sessionIDInfor.getReportCount();
        if (tabCount > 1) {
            JSONArray ja = new JSONArray();
            jo.put("sheets", ja);
            for (int i = 0; i < tabCount; i++) {
                String sheetName = sessionIDInfor.getReportName(i);
                if (sheetName != null) {
                    ja.put(sheetName);
                }
            }
        }
        ReportParameterAttr rpa = getReportParameterAttr(sessionIDInfor);
        ReportRepositoryDeal deal= new ReportRepositoryDeal(req, sessionIDInfor);
        // Parameter data is added only when the panel should be shown and the workbook defines
        // parameter attributes; the parameter UI then writes its widgets into this same JSON
        // object.
        if (ReportWebUtils.isShowParameterPanel(deal) && rpa != null) {
            jo.put("delay", rpa.isDelayPlaying());
            jo.put("isShowWindow", rpa.isShowWindow());
            ParameterUI ui = rpa.getParameterUI();
            if(ui != null) {
                ui.executeMobileParaWidgets(deal, jo);
            }
        }
        WebUtils.printAsJSON(res, jo);
    }

    /**
     * Returns an empty object when the session info or its mobile attributes are missing, so
     * fitConfig still holds an object.
     */
    private static JSONObject getFitConfigJson(ReportSessionIDInfor iddinfor) throws JSONException {
        JSONObject jo = JSONObject.create();

        if (iddinfor == null) {
            return jo;
        }

        ElementCaseMobileAttr elementCaseMobileAttr = iddinfor.getContextBook().getReportMobileAttr();

        if (elementCaseMobileAttr == null) {
            return jo;
        }

        jo.put("horFit", elementCaseMobileAttr.getHorziontalAttr().getState());
        jo.put("verFit", elementCaseMobileAttr.getVerticalAttr().getState());
        jo.put("isUseHTML", elementCaseMobileAttr.isUseHTML());
        //判断是否有h5页面
        jo.put("hash5", MobileUtils.hasH5());


        return jo;
    }

    /**
     * Same empty-object fallback as getFitConfigJson; otherwise only the zoom and refresh flags
     * are copied.
     */
    private static JSONObject getToolBarConfigJson(ReportSessionIDInfor sessionIDInfor) throws JSONException {
        JSONObject jo = JSONObject.create();
        if (sessionIDInfor == null) {
            return jo;
        }
        ElementCaseMobileAttr elementCaseMobileAttr = sessionIDInfor.getContextBook().getReportMobileAttr();
        if (elementCaseMobileAttr == null) {
            return jo;
        }

        jo.put("zoom", elementCaseMobileAttr.isZoom());
        jo.put("refresh", elementCaseMobileAttr.isRefresh());

        return jo;
    }


    /**
     * Null when the session has no workbook definition; dealWithMobile checks for that before
     * reading parameter settings.
     */
    private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor sessionIDInfor) {
        TemplateWorkBook workBook = sessionIDInfor.getWorkBookDefine();
        return workBook == null ? null : workBook.getReportParameterAttr();
    }

    private static void dealWithHtml(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIDInfor, Actor actor) {
        // The actor supplies the base template context; the puts below overwrite any entries it
        // already holds under the same keys.
        Map<String, Object> paraMap = actor.createContext4Tpl(req, sessionIDInfor);

        // Cache headers are set before flushHtml writes the body, because headers set after the
        // response is committed have no effect.
        makeSureNotUseCacheWhenBack(res);
        // 用于国际化
        String locale = (String) sessionIDInfor.getParameterValue("fr_locale");
        // Locale precedence: a non-empty fr_locale in the session parameters wins; otherwise the
        // request's fr_locale is used, which may be null. The cast requires the stored value to be
        // a String.
        if (StringUtils.isNotEmpty(locale)) {
            paraMap.put("__fr_locale__", locale);
        } else {
            paraMap.put("__fr_locale__", WebUtils.getHTTPRequestParameter(req, "fr_locale"));
        }
        //版本号 __v__
        paraMap.put("__v__", GeneralUtils.readBuildNO());
        String scriptPlaceHolderString = createScriptPlaceHolderString();
        // PageScript and PageStyle are set only when extensions contributed text; otherwise these
        // keys keep whatever the actor put there, or stay absent.
        if (StringUtils.isNotEmpty(scriptPlaceHolderString)) {
            paraMap.put("PageScript", scriptPlaceHolderString);
        }
        String styleHolderString = createStylePlaceHolderString();
        if (StringUtils.isNotEmpty(styleHolderString)) {
            paraMap.put("PageStyle", styleHolderString);
        }

        // Failures while writing the page are logged and swallowed, so the caller returns normally
        // even if the page was cut short.
        try {
            actor.flushHtml(req, res, paraMap, sessionIDInfor);
        } catch (Exception exception) {
            FRContext.getLogger().error(exception.getMessage(), exception);
        }
    }

    /**
     * Concatenates every registered script placeholder, in the set's iteration order and with no
     * separator; with none registered the result is empty and the caller skips PageScript.
     */
    private static String createScriptPlaceHolderString() {
        StringBuilder builder = new StringBuilder();
        // The raw-type cast changes only the compile-time type; an element that is not a
        // JavaScriptPlaceHolder would fail with ClassCastException in the loop.
        Set<JavaScriptPlaceHolder> all = (Set<JavaScriptPlaceHolder>) (Set) ExtraReportClassManager.getInstance().getArray(
                "JavaScriptPlaceHolder");
        for (JavaScriptPlaceHolder placeHolder : all) {
            builder.append(placeHolder.placeHolderContent());
        }
        return builder.toString();
    }

    /**
     * Same as createScriptPlaceHolderString, for style placeholders; the result feeds PageStyle.
     */
    private static String createStylePlaceHolderString() {
        StringBuilder builder = new StringBuilder();
        Set<StylePlaceHolder> all = (Set<StylePlaceHolder>) (Set) ExtraReportClassManager.getInstance().getArray(
                "StylePlaceHolder");
        for (StylePlaceHolder placeHolder : all) {
            builder.append(placeHolder.placeHolderContent());
        }
        return builder.toString();
    }

    /**
     * 确保back不会用缓存
     *
     * @param res 设置response
     */
    private static void makeSureNotUseCacheWhenBack(HttpServletResponse res) {
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", CACHEEXPIRES);
    }
}
