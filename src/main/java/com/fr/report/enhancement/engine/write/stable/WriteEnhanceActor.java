/*
 * Renders the write-enhance preview page and builds the JSON that the page starts from.
 * createContext4Tpl gathers sheet names, write settings, background, parameter panel and toolbar
 * configs into one object, stored as the report_args string. Each part is built by its own helper,
 * which logs and swallows its own failure, so a broken part only leaves its keys out. flushHtml
 * then appends the write-enhance script and stylesheet tags, renders the start script and writes
 * the page, or writes a not-supported page for old Internet Explorer. Feature usage is recorded
 * through ONEFUNCTION only after a normal page write.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.form.main.parameter.FormParameterUI;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.plugin.ExtraClassManager;
import com.fr.report.enhancement.engine.write.bridge.ParameterPanelBridge;
import com.fr.report.enhancement.engine.write.bridge.ToolBarManagerBridge;
import com.fr.report.enhancement.engine.write.bridge.WebWriteBridge;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.FunctionHelper;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.impl.AbstractFunctionProcessor;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.StashDataProvider;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteEnhanceActor extends WriteActor {

    public WriteEnhanceActor() {
    }

    /**
     * Function record for this feature: its ID is generated from the package name string, and its
     * locale key is the same key that description() translates.
     */
    public final static FunctionProcessor ONEFUNCTION = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            return FunctionHelper.generateFunctionID("com.fr.report.enhancement.engine.write");
        }

        @Override
        public String getLocaleKey() {
            return "FR-Engine_WriteEnhancePreview";
        }
    };

    @Override
    public String description() {
        return Inter.getLocText("FR-Engine_WriteEnhancePreview");
    }

    @Override
    public String panelType() {
        return "write_plus";
    }

    @Override
    public ToolBarManager[] toolbarManagers(Repository repository) {
        //主界面的工具栏统一由页面控制
        return new ToolBarManager[0];
    }

    @Override
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        // In debug mode the script and style resource lists are refreshed on every page build,
        // before anything else is prepared.
        if (StableUtils.isDebug()) {
            StableFactory.refreshJavaScriptFiles();
            StableFactory.refreshTypeStyleFiles();
        }

        Map<String, Object> map = ReportWebUtils.context4CommonPaneTpl(req, sessionIDInfor);

        Calculator cal = Calculator.createCalculator();
        // The calculator carries the session's context book under Report.KEY; in this method it is
        // passed only to the toolbar step.
        cal.setAttribute(Report.KEY, sessionIDInfor.getContextBook());
        Repository repository = new ReportRepositoryDeal(req, sessionIDInfor, 96);

        JSONObject config = JSONObject.create();
        // Each helper fills its own keys of the shared config: first sheets, background and the
        // WebWrite fields, then parameterPanelConfig, then topToolBarConfig or
        // bottomToolBarConfig.
        this.createWebConfig(sessionIDInfor, repository, config);
        this.createParameterPanel(sessionIDInfor, repository, config);
        this.createToolBarManagers(repository, cal, config);

        // The page template receives the config as a JSON string, not as an object.
        map.put("report_args", config.toString());

        return map;
    }

    @Override
    public void flushHtml(HttpServletRequest req, HttpServletResponse response, Map<String, Object> parameters, ReportSessionIDInfor sessionIDInfor) throws IOException {
        parameters.put("DOCTYPE", "<!DOCTYPE html>");
        parameters.put("chartJsName", "finereport.chart.js");

        // Old IE gets a plain message page and the method returns early, so no scripts are added
        // and no usage is recorded.
        if (WriteEnhanceUtils.isLowVersionIE(req)) {
            parameters.put("body_html", "<p>" + Inter.getLocText("FR-WriteEnhance_browser_not_support_write_enhance") + "</p>");
            WebUtils.writeOutTemplate("/com/fr/report/enhancement/web/core/html/not-support.html", response, parameters);
            return;
        }

        // The ${...} placeholders are filled from parameters, so servletURL, the locale values and
        // the version keys must already be in the map. A failure here is only logged, and the page
        // is still written, possibly without the new tags.
        try {
            String jsScriptTp = "<script type=\"text/javascript\" src=\"${servletURL}?op=emb&resource=write-enhance.js&inter=${__locale__}&__fr_locale__=${__fr_locale__}&__v__=${__v__}&jsVersion=${jsVersion}\"></script>";
            String cssLinkTp = "<link rel=\"stylesheet\" type=\"text/css\" href=\"${servletURL}?op=emb&resource=write-enhance.css&cssVersion=${cssVersion}\"/>";
            String jsScript = TemplateUtils.renderParameter4Tpl(jsScriptTp, parameters);
            String cssLink = TemplateUtils.renderParameter4Tpl(cssLinkTp, parameters);

            // Existing jslink and csslink values are kept and the new tag is appended on a new
            // line; when the key is absent, the tag becomes the whole value.
            if (parameters.containsKey("jslink")) {
                parameters.put("jslink", parameters.get("jslink") + "\n" + jsScript);
            } else {
                parameters.put("jslink", jsScript);
            }

            if (parameters.containsKey("csslink")) {
                parameters.put("csslink", parameters.get("csslink") + "\n" + cssLink);
            } else {
                parameters.put("csslink", cssLink);
            }

        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        // The start script is rendered with the same parameters after the tags were added, so it
        // sees the final map.
        parameters.put("script", this.renderStartScript(parameters));
        WebUtils.writeOutTemplate("/com/fr/web/core/page.html", response, parameters);

        // Usage is recorded only after the page has been written, and only when a function
        // processor is registered.
        FunctionProcessor recorder = ExtraClassManager.getInstance().getFunctionProcessor();
        if (recorder != null) {
            recorder.recordFunction(ONEFUNCTION);
        }
    }

    private String renderStartScript(Map<String, Object> parameters) throws IOException {
        return TemplateUtils.renderTemplate("com/fr/report/enhancement/web/core/js/base/init.js.tpl", parameters);
    }

    private void createToolBarManagers(Repository repository, Calculator cal, JSONObject config) {
        try {
            // This calls the inherited toolbarManagers rather than this class's override, which
            // returns an empty array, so the configured toolbars still reach the page as JSON.
            ToolBarManager[] toolbarManagers = super.toolbarManagers(repository);
            for (int i = 0; i < toolbarManagers.length; i++) {
                ToolBarManagerBridge bridge = new ToolBarManagerBridge(toolbarManagers[i]);
                // Each manager goes under topToolBarConfig or bottomToolBarConfig by its position.
                // Two managers at the same position write the same key, so the later one replaces
                // the earlier.
                String toolbarPosition = bridge.isBottomPos() ? "bottomToolBarConfig" : "topToolBarConfig";
                JSONObject toolbarConfig = JSONObject.create();
                bridge.createJSONConfig(repository, cal, toolbarConfig);
                config.put(toolbarPosition, toolbarConfig);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private void createParameterPanel(ReportSessionIDInfor sessionIDInfor, Repository repository, JSONObject config) {
        try {
            // attr is null when the session has no workbook define.
            ReportParameterAttr attr = sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine().getReportParameterAttr();
            // When isNeedPara returns true for the show-panel flag and attr, no panel config is
            // built.
            if (RTypeService.isNeedPara(ReportWebUtils.isShowParameterPanel(repository), attr)) {
                return;
            }

            // Parameters from the current request are applied to the session before the panel
            // config is computed.
            RepositoryHelper.getSessionIDInfor(repository).applySessionIDInforParameters(repository.getHttpServletRequest());

            ParameterUI parameterUI = attr.getParameterUI();
            boolean supported = RTypeService.isSupportPara(attr, parameterUI);
            // A panel config is built only for a FormParameterUI that isSupportPara rejects; a
            // supported UI, or any other UI type, adds nothing.
            if (supported || !(parameterUI instanceof FormParameterUI)) {
                return;
            }

            JSONObject panelConfig = JSONObject.create();
            panelConfig.put("donotShowReportBeforeSubmit", attr.isDelayPlaying());
            panelConfig.put("background", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), repository));
            // The bridge gets no calculator here, and it adds its fields to panelConfig next to
            // the delay and background entries.
            new ParameterPanelBridge((FormParameterUI) parameterUI).createJSONConfig(repository, null, panelConfig);

            config.put("parameterPanelConfig", panelConfig);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private void createWebConfig(ReportSessionIDInfor sessionIDInfor, Repository repository, JSONObject config) {
        try {
            int reportCount = sessionIDInfor.getReportCount();
            JSONArray sheets = JSONArray.create();
            // One sheets entry is built per report, in index order, by RTypeService from that
            // report's name.
            for (int pageIndex = 0; pageIndex < reportCount; pageIndex++) {
                RTypeService.executeSheetName(repository, sessionIDInfor.getReportName(pageIndex), sheets, pageIndex);
            }
            config.put("sheets", sheets);

            // The book's own web attributes take precedence, with the global ReportWebAttr as the
            // fallback; when neither exists, no write or background settings are added.
            ReportWebAttr webAttr = sessionIDInfor.getContextBook().getReportWebAttr();
            if (webAttr == null) {
                webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            }
            if (webAttr != null) {
                if (webAttr.getWebWrite() != null) {
                    WebWrite webWrite = webAttr.getWebWrite();
                    WebWriteBridge bridge = new WebWriteBridge(webWrite);
                    // WebWrite settings are written straight into the top-level config rather than
                    // into a nested object.
                    bridge.createJSONConfig(repository, null, config);
                }

                if (webAttr.getBackground() != null) {
                    config.put("background", BaseHTMLWriterUtils.jsonBackground(webAttr.getBackground(), repository));
                }
            }

            // Stash data never goes into config. When a provider marked write_stash exists and
            // returns non-empty text, that text is stored on the session under stash_data.
            StashDataProvider stashDataProvider = (StashDataProvider) StableFactory.getMarkedInstanceObjectFromClass("write_stash", StashDataProvider.class);

            if(stashDataProvider != null){
                String stashData = stashDataProvider.getStashData(repository);
                if(StringUtils.isNotEmpty(stashData)){
                    sessionIDInfor.setAttribute("stash_data",stashData);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }
}
