/*
 * Serves one page of an element-case widget in a form session, with the page output left to
 * subclasses through writePage. actionCMD validates the session and page index, then works on a
 * clone of the session's form and can re-execute it when the form is reloaded and fitted to the
 * browser. While holding the session lock, it decides from "noCache" whether to recompute. It then
 * takes a page set from the cached widget result or generates a new one, and passes it to
 * writePage. The execute paths all write request values and widget defaults into the session's
 * shared parameter map.
 */
package com.fr.web.core.action;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.page.PageSetProvider;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ReportContentCMD extends ActionNoSessionCMD {

    public abstract String getCMD();

    /**
     * Receives a page index already checked to be above zero, together with the page set built for
     * the selected widget.
     */
    public abstract void writePage(int pageIndex, HttpServletRequest req,
            SessionIDInfor sessionIDInfor, PrintWriter writer,
            String selectedWidgetName, FormElementCaseProvider lastElementCasePane,
            PageSetProvider pageSet) throws Exception;

    /**
     * On a timed-out session or a page index of zero or less, reports through the error handler
     * and returns -1; the caller then stops, because the response has already been handled.
     */
    private int getPageIndex(HttpServletRequest req, HttpServletResponse res, String sessionID,
            SessionIDInfor sessionIDInfor) {
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return -1;
        }
        int intPage = WebUtils.getHTTPRequestIntParameter(req, "pageIndex");
        if (intPage <= 0) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Error page index " + intPage);
            return -1;
        }
        return intPage;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {
        // A session of another kind throws ClassCastException here; a null session passes the cast
        // and is reported by getPageIndex.
        FormSessionIDInfor sessionIDInfor = (FormSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        int intPage = getPageIndex(req, res, sessionID, sessionIDInfor);
        if (intPage <= 0) {
            return;
        }
        boolean reload = WebUtils.getHTTPRequestBoolParameter(req, "reload");
        Form form = (Form)sessionIDInfor.getForm2Show().clone();
 
        // A full re-execution happens only on reload of a form that fits the browser.
        if(reload&&form.isFitInBrowser()){
        	executeForm(form,req, sessionIDInfor);
        }

        String selectedWidgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        Widget selectedWidget = form.getWidgetByName(selectedWidgetName);
        handleWidgetElementCase(req, form, selectedWidget, selectedWidgetName, sessionIDInfor, intPage, res);
    }
    
    /**
     * Applies the request to the session first, then sets "__FIT__" to true and "_SHOWPARA",
     * merges in the widget default values, and adds the paper size. After that, every cached
     * element-case result is cleared before all element cases run again.
     */
    public void executeForm(Form form ,HttpServletRequest req,FormSessionIDInfor sessionIDInfor ) throws Exception{
        RepositoryDeal reposit = new RepositoryDeal(req, sessionIDInfor,
                96);             
        sessionIDInfor.applySessionIDInforParameters(req);
        Map parameterMap = sessionIDInfor.getParameterMap4Execute();
        parameterMap.put("__FIT__", true);
        parameterMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        Map paraMap = form.getWidgetDefaultValueMap(parameterMap, reposit);
        parameterMap.putAll(paraMap);
        parameterMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        parameterMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        sessionIDInfor.clearResultElementCase();
        form.executeElementCases(sessionIDInfor, parameterMap);
    }

    /**
     * Returns without writing anything when the widget is not an ElementCaseEditor. The session
     * lock keeps concurrent requests from interleaving the clearing, executing and reading of
     * cached results.
     */
    private void handleWidgetElementCase(HttpServletRequest req, Form form, Widget selectedWidget,
            String selectedWidgetName, FormSessionIDInfor sessionIDInfor, int intPage,
            HttpServletResponse res) throws Exception {
        if (selectedWidget.acceptType(new Class[] { ElementCaseEditor.class }) == false) {
            return;
        }
        synchronized (sessionIDInfor) {
            String noCache = WebUtils.getHTTPRequestParameter(req, "noCache");
            ElementCaseEditor eltbox = (ElementCaseEditor)selectedWidget;
            FormElementCaseProvider lpane = eltbox.getElementCase();
            // A "noCache" of "lazy" re-executes only this widget's element case; any other
            // non-empty value clears everything and re-executes the whole form; an empty value
            // keeps the cache.
            if (StringUtils.isNotEmpty(noCache)) {
                if (ComparatorUtils.equals(noCache, "lazy")) {
                    executeElementCase(req, form, selectedWidgetName, sessionIDInfor,
                                       lpane);
                } else {
                    sessionIDInfor.clearResultElementCase();
                    executeForm(form, req, sessionIDInfor);
                }
            }
            // A cached result is turned into a page set directly; only when none exists is a new
            // one generated from the current parameters.
            FormElementCaseResultProvider result = sessionIDInfor.getElementCaseResult(selectedWidgetName);
            PageSetProvider pageSet = null;
            if (result == null) {
                pageSet = generatePageSet(sessionIDInfor, req, lpane, selectedWidgetName, form);
            } else {
                pageSet = lpane.generateCachedPageset(result);
            }
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writePage(intPage, req, sessionIDInfor, writer, selectedWidgetName, lpane, pageSet);
        }
    }

    /**
     * Clears only this widget's cached result. "__FIT__" follows the form's fit-in-browser setting
     * here, unlike the forced true in executeForm. The form elements are resized with the
     * parameter map before only the blocks named by dependenceBlocks are executed.
     */
    private void executeElementCase(HttpServletRequest req, Form form, String selectedWidgetName,
            FormSessionIDInfor sessionIDInfor, FormElementCaseProvider lpane) throws Exception {
        sessionIDInfor.clearResultElementCase(selectedWidgetName);
        lpane.setName(selectedWidgetName);
        lpane.setTabledataSource(form);
        sessionIDInfor.applySessionIDInforParameters(req);
        Map parameterMap = sessionIDInfor.getParameterMap4Execute();
        RepositoryDeal reposit = new RepositoryDeal(req, sessionIDInfor,
                96);
        Map paraMap = form.getWidgetDefaultValueMap(parameterMap, reposit);
        parameterMap.putAll(paraMap);
        parameterMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        parameterMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        parameterMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        parameterMap.put("__FIT__", form.isFitInBrowser());
        sessionIDInfor.applySessionIDInforParameters(req);
        String[] names = lpane.dependenceBlocks();
        form.resizeFormElems(parameterMap);
        lpane.executeGivenElements(names, sessionIDInfor, parameterMap);
    }

    /**
     * Clears nothing; it builds a fresh page set from the session parameters merged with the
     * widget defaults.
     */
    private PageSetProvider generatePageSet(FormSessionIDInfor sessionIDInfor, HttpServletRequest req,
            FormElementCaseProvider lpane, String selectedWidgetName, Form form) {
        lpane.setName(selectedWidgetName);
        lpane.setTabledataSource(form);
        sessionIDInfor.applySessionIDInforParameters(req);
        Map parameterMap = sessionIDInfor.getParameterMap4Execute();
        RepositoryDeal reposit = new RepositoryDeal(req, sessionIDInfor,
                96);
        Map paraMap = form.getWidgetDefaultValueMap(parameterMap, reposit);
        parameterMap.putAll(paraMap);
        return lpane.generateNewPageSet(parameterMap, sessionIDInfor);
    }

}
