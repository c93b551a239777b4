/*
 * Builds the loading page for a report preview. dealWithLoading takes the session's book and the
 * actor and gathers these into a map: the panel type, the sheet list, the parameter-panel
 * settings, the browser background, the actor's main script and a fit flag. It then renders a
 * loading template into the writer. config4ParameterPanel returns an empty JSON object whenever
 * the panel is skipped; otherwise it fills in panel attributes and lets the parameter UI finish
 * the object. executeSheetName evaluates a sheet name starting with "=" as a formula and appends a
 * tab entry to a caller-supplied array.
 */
package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.parameter.ParameterUI;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.main.FineBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSession;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * ACTOR的服务方法
 */
public abstract class RTypeService {
    
    /**
     * 处理loading界面
     * @param repo 仓库
     * @param writer 输出
     * @param actor 业务逻辑方法
     * @param paratureArgu  参数面板是否为JS形式的标志
     * @throws Exception 异常
     */
    public static void dealWithLoading(Repository repo, PrintWriter writer, Actor actor, boolean paratureArgu)
            throws Exception {
        // The cast assumes the session info is a ReportSession; any other type throws
        // ClassCastException before anything is written.
        ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        FineBook fb = sessionIDInfor.getContextBook();

        JSONObject browerBackground = BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(fb), repo);
        
        Map params = new HashMap();
        
        String rtype = actor.panelType();
        JSONArray sheets = actor.processMultipleSheet(repo);
        
        params.put("rtype", rtype);
        params.put("sheets", sheets);
        // An empty object here means no parameter panel; config4ParameterPanel returns one in
        // several cases.
        params.put("param", config4ParameterPanel(repo, paratureArgu));
        params.put("browserbg", browerBackground);
        // The actor's main script path is read as a string and handed to the template as rtype_js.
        params.put("rtype_js", BaseUtils.readResourceAsString(actor.mainJavaScriptPath()));
        params.put("__fit__", isFitInBrowser(fb));
        
        //设置当前展示的sheet
        int sheetIndex = actor.calculateCurrentSheetIndex(repo);
        // A negative index leaves both keys out. An index of 0 or more, for example 2, sets
        // __singlesheet__ to true and reportIndex to 2.
        if (sheetIndex >= 0) {
            params.put("__singlesheet__", true);
            params.put("reportIndex", sheetIndex);
        }
        
        TemplateUtils.dealWithTemplate("/com/fr/web/core/tpl/loading.tpl", writer, params);

        // The writer is flushed and closed here, so callers must not write to it after this
        // returns.
        writer.flush();
        writer.close();
    }
    
    /**
     * Returns false when no ReportFitProcessor is registered, so fitting stays off unless one is
     * present; otherwise that processor decides from the book's fit attributes.
     */
    private static boolean isFitInBrowser(FineBook fb) {
        ReportFitProcessor fitProcessor = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        if(fitProcessor == null){
            return false;
        }
        return fitProcessor.isCptFitInBrowser(fb.getFitAttr());
    }

    /**
     * 执行 sheetname 公式
     * @param repo 仓库
     * @param sheetName sheetname
     * @param sheets sheets
     * @param reportIndex index
     */
    public static void executeSheetName(Repository repo, String sheetName, JSONArray sheets, int reportIndex) {
        try {
            // A null name adds no entry to sheets.
            if (sheetName == null) {
                return;
            }
            
            CalculatorProvider calculator = repo.getCalculator();
            // Only names starting with "=" are evaluated with the repository's calculator; the
            // result is converted to a value and then to a string. Other names are used as
            // written.
            if (sheetName.startsWith("=")) {
                Object result = calculator.eval(sheetName);
                sheetName = Utils.objectToString(CalculatorProviderContext.getValueConverter().result2Value(result));
            }
            
            // The id joins the name and the index, for example "Sales" at index 3 gives "Sales3",
            // so equal names on different sheets get different ids.
            JSONObject sheetObject = new JSONObject()
            .put("id", (sheetName + reportIndex))
            .put("lazyload", true)
            .put("closable", true)
            .put("title", sheetName);
            
            sheets.put(sheetObject);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 是否不展示参数面板
     * @param attr 参数面板属性
     * @param parameterUI 参数控件
     * @return 不展示时返回true
     */
    public static boolean isSupportPara(ReportParameterAttr attr, ParameterUI parameterUI) {
        // True, meaning the panel is skipped, when the parameter interface is not supported, the
        // window is not shown, or there is no parameter UI; any one of these is enough.
        return !VT4FR.ParameterInterface.support() || !attr.isShowWindow() || parameterUI == null;
    }

    /**
     * 是否跳过参数面板的配置
     * @param paratureArgu 参数面板的JS形式
     * @param attr 参数面板属性
     * @return 跳过时返回true
     */
    public static boolean isNeedPara(boolean paratureArgu, ReportParameterAttr attr) {
        // True, meaning configuration is skipped, when the panel is not in JS form or there are no
        // parameter attributes.
        return !paratureArgu || attr == null;
    }
    
    /**
     * 增加参数面板的配置信息
     * @param repo 仓库
     * @param paratureArgu 参数面板的JS形式
     * @return 参数面板配置
     * @throws JSONException 异常
     */
    public static JSONObject config4ParameterPanel(Repository repo,
            boolean paratureArgu) throws JSONException {
        ReportSession sessionIDInfor = (ReportSession) RepositoryHelper.getSessionIDInfor(repo);
        // A missing workbook definition gives null attributes, which isNeedPara turns into an
        // empty result.
        ReportParameterAttr attr = sessionIDInfor.getWorkBookDefine() == null ? null
                : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
        if (isNeedPara(paratureArgu, attr)) {
            return new JSONObject();
        }
        // Request parameters are applied to the session only after the JS-form and attribute
        // checks pass, and before the parameter UI is read.
        sessionIDInfor.applySessionIDInforParameters(repo.getHttpServletRequest());
        ParameterUI parameterUI = attr.getParameterUI();
        if (isSupportPara(attr, parameterUI)) {
            return new JSONObject();
        }

        JSONObject jo = new JSONObject();
        
        jo.put("showType", attr.getWindowPosition());
        jo.put("alignLocation", attr.getAlign());
        
        // The window title is sent only when the window position is 0.
        if (attr.getWindowPosition() == 0) {
            jo.put("paramWindowTitle", attr.getParameterWindowTitle());
        }
        jo.put("delay", attr.isDelayPlaying());
        jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), repo));
        jo.put("useParamsTemplate", attr.isUseParamsTemplate());

        // The parameter UI receives the filled object and returns the final configuration.
        return parameterUI.executedFormJS(repo, jo);
    }
}
