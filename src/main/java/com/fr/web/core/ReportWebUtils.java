/*
 * Builds the string-keyed maps that page templates are rendered with, and turns report file
 * listings into JSON trees for browsing. context4CommonPaneTpl fills the shared entries: charset,
 * session id, title, first-sheet paper size in 96-DPI pixels, CSS/JS links and resource versions.
 * context4EditTpl and context4PolicyPaneTpl add to that map; the latter merges policyMap4Tpl's
 * panel, loading and toolbar entries, then renders a script template from the finished map.
 * Toolbars combine the actor's managers with process-task buttons and page-navigation buttons,
 * chosen from request parameters. filterAndSortFile and getReportletsOfCurrentEnv build nested
 * nodes, directories first.
 */
package com.fr.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.platform.PlatformProvider;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.Report;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.ResourceHelper;
import com.fr.web.utils.WebUtils;
import com.fr.write.ProcessProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportWebUtils {

    /**
     * Applied by needToAddNode only when the requested extension string contains "cpt".
     */
    private static final FileNodeFilter CPT_FILTER = new IOFileNodeFilter(new String[]{".cpt"});

    /**
     * Accepts both ".frm" and ".form" files, and is applied only when the extension string
     * contains "frm".
     */
    private static final FileNodeFilter FRM_FILTER = new IOFileNodeFilter(new String[]{".frm", ".form"});


    private ReportWebUtils() {
    }

    /**
     * 返回页面的相关变量
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest request, ReportSession reportSession) {
        // A null actor makes context4PolicyPaneTpl fall back to the session's own actor.
        return context4PolicyPaneTpl(request, reportSession, null);
    }

    /**
     * 如果有模板格式,模板设计格式
     *
     * @param request
     * @param edit
     * @return
     */
    public static Map<String, Object> context4EditTpl(HttpServletRequest request, ReportSessionIDInfor edit) {
        // Starts from the shared template entries, then adds sheet titles, the parameter panel
        // config and the browser background.
        Map context = context4CommonPaneTpl(request, edit);
        // Resolution 96 matches the DPI used for the paper-size pixel values in the common map.
        ReportRepositoryDeal deal = new ReportRepositoryDeal(request, edit, 96);

        try {
            // Each sheet becomes {"title": name} in sheet order; if anything throws, the error is
            // logged and "sheets" is left out of the map.
            int reportCount = edit.getReportCount();
            JSONArray array = new JSONArray();
            for (int i = 0; i < reportCount; i++) {
                array.put(new JSONObject().put("title", edit.getReportName(i)));
            }
            context.put("sheets", array);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        try {
            // A JSON failure is logged and leaves "param" absent rather than failing the page.
            context.put("param", RTypeService.config4ParameterPanel(deal, isShowParameterPanel(deal)));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        context.put("browserbg", BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(edit.getContextBook()), deal));
        return context;
    }


    /**
     * 返回模板的相关变量
     * @param request
     * @param edit
     * @return
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest request, ReportSession edit){
        // A null session yields an empty map, so every key below is optional for callers.
        Map<String, Object> map = new HashMap<String, Object>();
        if(edit == null){
            return map;
        }
        //先放charset
        map.put("charset", ConfigManager.getProviderInstance().getServerCharset());
        map.put("sessionID", edit.getSessionID());
        map.put("reportlet_title", edit.getWebTitle());
        // Stored as the string form of a double, e.g. "0.0" when the workbook has no reports.
        map.put("reportlet_paperwidth", getReportWidthPixI(edit) + "");
        map.put("reportlet_paperheight", getReportHeightPixI(edit) + "");
        Calculator c = Calculator.createCalculator();
        // The map is pushed as a namespace before the link entries are computed, so link
        // expressions are evaluated with charset, sessionID, title and paper sizes already put.
        c.pushNameSpace(ParameterMapNameSpace.create(map));
        map.put("csslink", WebUtils.getCSSLinks(c, edit.getContextBook()));
        map.put("jslink", WebUtils.getJSLinks(c, edit.getContextBook()));
        map.put("jsVersion", ResourceHelper.getJsVersion());
        map.put("cssVersion", ResourceHelper.getCssVersion());
        map.put("Baidu", ChartPreStyleServerManager.getProviderInstance().findBaiduSource());
        map.put("Google", ChartPreStyleServerManager.getProviderInstance().findGoogleSource());
        return map;
    }

    /**
     * Only the first report's paper is measured; converted at 96 DPI, and 0 when the workbook has
     * no reports.
     */
    private static double getReportHeightPixI(ReportSession edit) {
        if (edit.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return edit.getContextBook().getReport(0)
                .getReportSettings().getPaperSetting().getPaperSize().getHeight().toPixI(96);
    }


    /**
     * Same rule as the height: first report only, 96 DPI, 0 for an empty workbook.
     */
    private static double getReportWidthPixI(ReportSession edit) {
        if (edit.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return edit.getContextBook().getReport(0)
                .getReportSettings().getPaperSetting().getPaperSize().getWidth().toPixI(96);
    }

    /**
     * 返回模板的相关变量
     *
     * @param request
     * @param edit
     * @param actor   如果actor为空, 则采用edit本身的actor
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest request, ReportSession edit, Actor actor) {
        return context4PolicyPaneTpl(request, edit, actor, null);
    }

    /**
     * 返回模板的相关变量
     *
     * @param request
     * @param edit
     * @param actor   如果actor为空, 则采用edit本身的actor
     * @param map
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest request, ReportSession edit, Actor actor, Map<String, Object> map) {
        // Common entries go in first, so policy entries and then the caller's map overwrite any
        // key of the same name.
        Map map4Tpl = context4CommonPaneTpl(request, edit);
        Calculator cal = Calculator.createCalculator();
        // The workbook is attached under Report.KEY so toolbar configs and session handling can
        // read it through the calculator.
        cal.setAttribute(Report.KEY, edit.getContextBook());

        actor = actor == null ? edit.getActor() : actor;
        try {
            // Assumes the session is a SessionIDInfor; the cast fails otherwise.
            ReportRepositoryDeal deal = new ReportRepositoryDeal(request, (SessionIDInfor) edit, 96);
            map4Tpl.putAll(policyMap4Tpl(deal, actor, cal, request));
            if (map != null) {
                map4Tpl.putAll(map);
            }
            // The script is rendered from the complete map after all merges, so the template sees
            // the caller's overrides; an IOException is logged and leaves "script" unset.
            if (isNeedToolbar(deal)) {
                map4Tpl.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", map4Tpl));
            } else {
                map4Tpl.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", map4Tpl));
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return map4Tpl;
    }

    /**
     * The toolbar is shown unless __showtoolbar__ is "false" in any letter case; a valid
     * process-task request always gets it, e.g. __showtoolbar__=FALSE with no task id gives false.
     */
    private static boolean isNeedToolbar(Repository deal) {
        return !"false".equalsIgnoreCase(deal.getHTTPRequestParameter("__showtoolbar__")) || isReportProcess(deal.getHttpServletRequest());
    }

    /**
     * Collects the actor-driven entries: __cutpage__, panel_config, __pi__, loading, whatever the
     * actor adds for session info, and toolbar_conf.
     */
    public static Map<String, Object> policyMap4Tpl(Repository deal, Actor actor, Calculator cal, HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();

        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(deal);
        // Any value of __isdebug__, even empty, turns on debug mode, which pretty-prints JSON with
        // an indent of 4.
        boolean isDebug = sessionIDInfor.getParameterValue("__isdebug__") != null;

        //加个__cutpage__参数
        map.put("__cutpage__", Utils.objectToString(sessionIDInfor.getParameterValue("__cutpage__")));
        if (actor == null) {
            return map;
        }
        String panelConfig = null;
        JSONObject jsonObject = null;
        try {
            // If this throws, jsonObject may stay null or lack "type"; the error is logged and
            // processing continues.
            jsonObject = actor.panelConfig(deal);
            jsonObject.put("type", actor.panelType());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage());
        }
        try {
            // Indented JSON in debug mode, compact otherwise, and "" when no panel config was
            // produced.
            panelConfig = isDebug ? (jsonObject != null ? jsonObject.toString(4) : "") : (jsonObject != null ? jsonObject.toString() : "");
        } catch (JSONException e) {
            // Falls back to the compact form when indented output fails.
            panelConfig = jsonObject.toString();
        }
        map.put("panel_config", panelConfig);
        //加个__pi__参数, 控制参数面板的显示
        map.put("__pi__", String.valueOf(isShowParameterPanel(deal)));

        dealWithLoading(deal, actor, cal, req, map, isDebug);

        return map;
    }

    /**
     * Order matters: loading HTML is captured first, then the actor adds session info, then the
     * toolbar config is built from the same map and calculator.
     */
    private static void dealWithLoading(Repository deal, Actor role, Calculator cal, HttpServletRequest req, Map<String, Object> map, boolean isDebug) {

        StringWriter writer = new StringWriter();
        try {
            // Output goes to an in-memory writer; on failure the error is logged and whatever was
            // written before it is still stored as "loading".
            RTypeService.dealWithLoading(deal, new PrintWriter(writer), role, isShowParameterPanel(deal));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        map.put("loading", writer.getBuffer().toString());

        role.dealWithSessionInfo(deal, req, cal, map, isDebug);
        dealWithToolbar(deal, role, req, cal, map, isDebug);
    }

    /**
     * Sets toolbar_conf only when isNeedToolbar holds; each manager contributes one JSON config,
     * and a null manager array gives "[]".
     */
    private static void dealWithToolbar(Repository deal, Actor role, HttpServletRequest req, Calculator cal, Map<String, Object> map, boolean isDebug) {
        if (isNeedToolbar(deal)) {
            ToolBarManager[] toolBarManagers = makeToolbarManager(deal, role, req);
            JSONArray configArray = new JSONArray();
            for (int i = 0; toolBarManagers != null && i < toolBarManagers.length; i++) {
                configArray.put(toolBarManagers[i].toJSONConfig(deal, cal));
            }
            String toolbar_conf = null;
            try {
                toolbar_conf = isDebug ? (configArray != null ? configArray.toString(4) : "") : (configArray != null ? configArray.toString() : "");
            } catch (JSONException e) {
                // Falls back to compact JSON when indented output fails.
                toolbar_conf = configArray.toString();
            }
            map.put("toolbar_conf", toolbar_conf);
        }
    }

    /**
     * Starts from the actor's managers, adds or adjusts process-task toolbars, then prepends page
     * buttons for write-by-page requests; any exception returns the actor's managers unchanged.
     */
    private static ToolBarManager[] makeToolbarManager(Repository deal, Actor role, HttpServletRequest req) {
        ToolBarManager[] toolbarManagers = role.toolbarManagers(deal);
        try {
            List<ToolBarManager> toolBarList = new ArrayList<ToolBarManager>();

            //true 按页展示, false平铺展示
            boolean writeByPage = isWriteByPage(req);
            boolean reportProcess = isReportProcess(req);
            ProcessProvider provider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
            if (toolbarManagers != null) {
                Collections.addAll(toolBarList, toolbarManagers);
            }
            if (reportProcess && provider != null) {
                // Both task ids must be numeric; a missing or bad value throws, and the catch
                // below returns the actor's original managers.
                long taskId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "__processtaskid__"));
                long allTaskId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "__allprocesstaskid__"));
                String processTaskAuthority = provider.getTaskAuthority(taskId);
                // With no actor managers, only the default process toolbar is returned, so no page
                // buttons or stash data are added.
                if (toolbarManagers == null) {
                    return new ToolBarManager[]{
                            provider.createDefaultReportProcessToolbar(processTaskAuthority, taskId)
                    };
                }
                dealReportProcessToolbar(deal, toolbarManagers, toolBarList, provider, processTaskAuthority, taskId);
                // Stores the provider's stash data on the session for this task.
                dealProcessStashData(deal, taskId, provider);
            }
            if (writeByPage && !toolBarList.isEmpty()) {
                // The first manager is replaced by a modified clone rather than edited in place.
                ToolBarManager manager = (ToolBarManager) toolBarList.get(0).clone();
                modifyWriteByPageToolbar(manager);
                toolBarList.set(0, manager);
            }
            return toolBarList.toArray(new ToolBarManager[toolBarList.size()]);
        } catch (Exception e) {
            return toolbarManagers;
        }

    }

    /**
     * True only when __processtaskid__ is present, a process provider is registered and it accepts
     * this user for that task; a non-numeric id throws NumberFormatException to the caller.
     */
    private static boolean isReportProcess(HttpServletRequest req) {
        ProcessProvider provider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        String taskId = WebUtils.getHTTPRequestParameter(req, "__processtaskid__");
        return taskId != null && provider != null && provider.isValidTaskUser(req, Long.parseLong(taskId));
    }

    /**
     * 是否按页展示
     */
    private static boolean isWriteByPage(HttpServletRequest req) {
        // Write-by-page needs __cutpage__=v plus either op=write or a platform report-entry
        // request; e.g. op=write&__cutpage__=v gives true, __cutpage__=h gives false.
        String cut = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
        if (cut == null) {
            return false;
        }
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        PlatformProvider platformProvider = (PlatformProvider) StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);

        return (ComparatorUtils.equals(op, "write") || (platformProvider != null && platformProvider.isReportEntryRequest(req)))
                && ComparatorUtils.equals(Utils.objectToString(cut), "v");
    }

    private static void dealReportProcessToolbar(Repository req, ToolBarManager[] toolBarManagers, List<ToolBarManager> toolBarList, ProcessProvider provider, String processTaskAuthority, long taskId) {
        // When the provider reports it made no change, a default process toolbar is appended to
        // the list.
        if (!provider.modifyToolbar(toolBarManagers, toolBarList, processTaskAuthority, taskId)) {
            toolBarList.add(provider.createDefaultReportProcessToolbar(processTaskAuthority, taskId));
        }
    }

    private static void dealProcessStashData(Repository req, long taskId, ProcessProvider provider) throws Exception {
        // Nothing is stored when the provider has no stash data for the task.
        String sd = provider.getStashData(req, taskId);
        if (sd == null) {
            return;
        }
        ((ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(req)).setAttribute("stash_data", sd);
    }

    /**
     * Public variant that looks up the process provider and the task authority itself before
     * delegating.
     */
    public static void dealReportProcessToolbar(Repository req, ToolBarManager[] toolBarManagers, List<ToolBarManager> toolBarList, long taskId, long allTaskId) {
        ProcessProvider provider = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass("processBridge", ProcessProvider.class);
        String processTaskAuthority = provider.getTaskAuthority(taskId);
        dealReportProcessToolbar(req, toolBarManagers, toolBarList, provider, processTaskAuthority, taskId);
    }

    /**
     * Page buttons are added from Last back to First, each placed ahead of the existing widgets.
     */
    private static void modifyWriteByPageToolbar(ToolBarManager manager) {
        ToolBar toolBar = manager.getToolBar();
        toolBar.addWidgetAhead(new Last());
        toolBar.addWidgetAhead(new Next());
        toolBar.addWidgetAhead(new PageNavi());
        toolBar.addWidgetAhead(new Previous());
        toolBar.addWidgetAhead(new First());
    }

    /**
     * 处理参数
     * <p/>
     * 将模板中的参数与传入的参数合并
     */
    public static Map dealWithReportParameters(TemplateWorkBook template, Map parameterMap) {
        Parameter[] parameters = template == null ? null : template.getParameters();

        if (parameterMap == null) {
            // 模板的参数为空或者长度为0时, 返回一个空的不能修改的Map
            if (parameters == null || parameters.length == 0) {
                // Immutable empty map; callers must not add to it.
                return Collections.EMPTY_MAP;
            }
            return CalculatorMap.create(parameters);
        }

        CalculatorMap calculatorMap;

        if (parameters == null || parameters.length == 0) {
            calculatorMap = new CalculatorMap();
        } else {
            calculatorMap = CalculatorMap.create(parameters);
        }

        calculatorMap.putAll(parameterMap);

        return calculatorMap;
    }


    /**
     * The panel shows unless __pi__ equals "false" exactly; unlike __showtoolbar__, this check is
     * case-sensitive.
     */
    public static boolean isShowParameterPanel(Repository deal) {
        return !ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(deal.getHttpServletRequest(), "__pi__"), "false");
    }

    //对文件进行排序和过滤
    public static FileNode[] filterAndSortFile(FileNode[] fileNodes, String ext) {
        List<FileNode> fileList = new ArrayList<FileNode>();

        final boolean cpt = ext.indexOf("cpt") > -1;
        final boolean frm = ext.indexOf("frm") > -1;

        for (int i = 0; i < fileNodes.length; i++) {
            if (needToAddNode(cpt, frm, fileNodes, i)) {
                fileList.add(fileNodes[i]);
            }
        }

        FileNode[] res = new FileNode[fileList.size()];
        Iterator iterator = fileList.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            res[i] = (FileNode) iterator.next();
            i++;
        }

        // Directories sort before files and names compare lower-cased, e.g. folder "b", files
        // "c.cpt", "A.cpt" sort to b, A.cpt, c.cpt.
        Arrays.sort(res, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Stays -1 when the first argument is not a FileNode.
                int rvt = -1;
                if (o1 instanceof FileNode && o1 instanceof FileNode) {
                    FileNode fileNode1 = (FileNode) o1;
                    FileNode fileNode2 = (FileNode) o2;
                    if (fileNode1.isDirectory()) {

                        if (fileNode2.isDirectory()) {
                            rvt = fileNode1.getName().toLowerCase().compareTo(fileNode2.getName().toLowerCase());
                        } else {
                            //前面是目录,后面不是目录
                            rvt = -1;
                        }
                    } else {
                        //前面不是目录,后面是目录
                        if (fileNode2.isDirectory()) {
                            rvt = 1;
                        } else {
                            rvt = fileNode1.getName().toLowerCase().compareTo(fileNode2.getName().toLowerCase());
                        }

                    }
                }
                return rvt;
            }
        });

        return res;
    }

    private static boolean needToAddNode(boolean cpt, boolean frm, FileNode[] fileNodes, int i) {
        return fileNodes[i].isDirectory() || (cpt && CPT_FILTER.accept(fileNodes[i])) || (frm && FRM_FILTER.accept(fileNodes[i]));
    }

    /**
     * Plain delegate to getReportletsOfCurrentEnv with the same arguments.
     */
    public static JSONArray getAllReportletsOfCurrentEnv(String parent, IdGenerator idGenerator, String extention) {
        return getReportletsOfCurrentEnv(parent, idGenerator, extention);
    }

    /**
     * A listing failure is logged and yields an empty array, as does an empty folder.
     */
    public static JSONArray getReportletsOfCurrentEnv(String parent, IdGenerator idGenerator, String extention) {
        JSONArray simpleReports = new JSONArray();
        FileNode[] files = null;

        try {
            files = FRContext.getCurrentEnv().listFile(parent);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (files == null || files.length == 0) {
            return simpleReports;
        } else {
            return getReportletsOfCurrentEnv(files, idGenerator, extention);
        }

    }

    public static JSONArray getReportletsOfCurrentEnv(FileNode[] files, IdGenerator idGenerator, String extention) {

        JSONArray simpleReports = new JSONArray();
        files = filterAndSortFile(files, extention);

        for (int i = 0; i < files.length; i++) {
            FileNode file = files[i];
            // Strips "reportlets" plus one separator, e.g. "reportlets/demo/a.cpt" becomes
            // "demo/a.cpt"; env paths must start with that prefix.
            String path = file.getEnvPath().substring("reportlets".length() + 1);//去掉开头的reportlets字符串
            JSONObject simpleReport = new JSONObject();
            // The node is added before its fields are set, so a JSONException leaves a partly
            // filled node in the result.
            simpleReports.put(simpleReport);
            try {
                // The generator is shared with the recursive calls, so ids come from one sequence
                // across the whole tree.
                simpleReport.put("id", idGenerator.generateId());
                simpleReport.put("text", file.getName());
                simpleReport.put("value", file.getName());
                simpleReport.put("path", path);
                simpleReport.put("complete", true);
                simpleReport.put("isexpand", false);
                simpleReport.put("page", 1);//按页加载
                simpleReport.put("write", 1);//平铺平台查看
                simpleReport.put("design", 1);//平台设计
                if (file.isDirectory()) {
                    simpleReport.put("hasChildren", true);
                    // Directories recurse through a fresh listing of their env path, filtered and
                    // sorted again at each level.
                    simpleReport.put("ChildNodes", ReportWebUtils.getReportletsOfCurrentEnv(file.getEnvPath(), idGenerator, extention));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return simpleReports;
    }
}
