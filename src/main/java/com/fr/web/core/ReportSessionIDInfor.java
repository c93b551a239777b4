/*
 * Keeps the state of one web report session: the template definition, the parameter map used to
 * run it, the result workbook it produces, and paging caches for page preview and print preview.
 * Parameters reach parameterMap4Execute from the constructor, from the request and from an
 * optional process bridge. The first call to getWorkBook2Show runs the template, which a
 * registered searcher may swap for another. That run happens under the instance lock, with a
 * status flag and memory-alarm checks around it. Page chains are built from the result and cached
 * until clearPageSet or clearPrintPreviewPageSet drops them; clearPageSet also drops the result,
 * so the next request runs the template again. The class also resolves session variables and, for
 * write-back requests, finds the report, cell widget and calculator named by a "location" JSON
 * parameter.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.io.IOFile;
import com.fr.base.parameter.ParameterUI;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.io.TemplateWorkBookIO;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.performance.PerformanceManager;
import com.fr.performance.status.ReportStatus;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.Authentication;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.fun.ReportFitProcessor;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.ImageDataUrlCacheManager;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.utils.WebUtils;
import com.fr.write.DMLReport;
import com.fr.write.ProcessProvider;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Session for a template-based report. remoteAddress, parameterMap4Execute, webTitle, bookPath and
 * browser are not declared here, so they come from WidgetSessionIDInfor. Most methods that read or
 * replace book2Show, its page chains or the status lock on this instance.
 */
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession {
    private static final long serialVersionUID = 1321560154824930837L;
    /**
     * Name of the built-in string variable that resolveEmbStringPara answers with bookPath.
     */
    private static final String __REPORTLET__ = "__reportlet__";

    /**
     * Result of running the template. It stays null until getWorkBook2Show runs the template, and
     * clearPageSet sets it back to null so the next access runs it again.
     */
    private ResultWorkBook book2Show;
    /**
     * Passed to each template run and used by createPageSetChain to build the page chain from the
     * result.
     */
    private Actor policy = null;
    /**
     * -1 while no run is in progress and 0 during one. The lock is reentrant, so this flag is what
     * stops a call back into getWorkBook2Show on the same thread from starting a second run; that
     * inner call gets the current book2Show instead.
     */
    private int EXECUTING = -1;
    //页面分页缓存
    private PageSetChainProvider pageSetChain = null;
    //打印预览分页缓存
    private PageSetChainProvider printPageSet = null;
    //报表与纸张边距
    private float[] offset = new float[2];

    /**
     * Null when the session was built only from a result. updateTableDataSource can reload it from
     * bookPath, and release sets it to null.
     */
    private TemplateWorkBook workBookDefine;
    
    /**
     * Returned when resolveVariable is asked for the current role.
     */
    private Authentication currentAuthentication;//当前登录的身份

    public ReportSessionIDInfor(String remoteAddress, Map repletParaMap,
                                TemplateWorkBook reportDefine, String webPageTitle,
                                Actor policy, String browser) {
        // Delegates with a null path and a null authentication.
        this(remoteAddress, repletParaMap, reportDefine, webPageTitle, null, policy, null, browser);
    }

    public ReportSessionIDInfor(String remoteAddress, Map repletParaMap,
                                TemplateWorkBook reportDefine, String webPageTitle, String path,
                                Actor policy, Authentication currentAuthentication, String browser) {
        // Delegates with no precomputed result, so the template runs on first access.
        this(remoteAddress, repletParaMap, reportDefine, null, webPageTitle, path, policy, currentAuthentication, browser);
    }

    public ReportSessionIDInfor(String remoteAddress, Map repletParaMap,
                                TemplateWorkBook reportDefine, String webPageTitle,
                                Actor policy, Authentication currentAuthentication, String browser) {
        this(remoteAddress, repletParaMap, reportDefine, null, null, webPageTitle, policy, currentAuthentication, browser);
    }

    /**
     * 构造函数
     *
     * @param book2Show，模板执行结果
     */
    public ReportSessionIDInfor(String remoteAddress, Map repletParaMap,
                                ResultWorkBook book2Show, String webPageTitle, String path,
                                Actor policy, String browser) {
        // The result is already computed and no template is held, so parameters are only stored in
        // the map and not applied to a definition.
        this(remoteAddress, repletParaMap, null, book2Show, webPageTitle, path, policy, null, browser);
    }

    public ReportSessionIDInfor(String remoteAddress, Map repletParaMap,
                                TemplateWorkBook reportDefine, ResultWorkBook book2Show,
                                String webPageTitle, String path,
                                Actor policy, Authentication currentAuthentication, String browser) {
        // The map must exist and workBookDefine must be set before apply4Parameters runs, because
        // that call fills the map and then pushes it into the definition.
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = CalculatorMap.createEmptyMap();
        this.workBookDefine = reportDefine;
        this.book2Show = book2Show;
        this.webTitle = webPageTitle;
        this.bookPath = path;
        this.policy = policy;
        this.currentAuthentication = currentAuthentication;
        this.browser = browser;
        apply4Parameters(repletParaMap);
        updateTime();
    }

    /**
     * Merges with Map.putAll, so a key already in the session map is overwritten by the new value,
     * and then hands the whole merged map, not just the new entries, to the template.
     */
    public void apply4Parameters(Map repletParaMap) {
        parameterMap4Execute.putAll(repletParaMap);
        // 仅由执行结果构造时没有模板定义
        if (workBookDefine != null) {
            workBookDefine.apply4Parameters(parameterMap4Execute);
        }
    }

    @Override
    public void applySessionIDInforParameters(HttpServletRequest request) {
        // Recreates the map if it was dropped, so the putAll calls below always have a target.
        if (parameterMap4Execute == null) {
            parameterMap4Execute = CalculatorMap.createEmptyMap();
        }
        // Request values are merged first and process values after them, so on a shared key the
        // process bridge's value wins.
        Map map = WebUtils.parameters4SessionIDInfor(request);
        parameterMap4Execute.putAll(map);

        // The bridge is looked up under the mark "processBridge"; when nothing is registered, only
        // the request parameters are merged.
        ProcessProvider process = (ProcessProvider) StableFactory.getMarkedInstanceObjectFromClass(
                "processBridge", ProcessProvider.class);
        if (process != null) {
            final ReportRepositoryDeal noParameterRep = new ReportRepositoryDeal(request, this);
            Map processParaMap = process.mixProcessParameters(request, noParameterRep);
            parameterMap4Execute.putAll(processParaMap);
        }
    }

    public void updateTableDataSource() {
        try {
            // Rereads the template from bookPath in the current environment. On failure only the
            // message is logged and the previous workBookDefine stays in place.
            this.workBookDefine = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }

    @Override
    public String getBookPath() {
        return bookPath;
    }

    public int getReportCount() {
        // Goes through getContextBook, so on a result-only session with no result yet this runs
        // the template first.
        return getContextBook().getReportCount();
    }

    /**
     * 获取打印预览Report，只对导出使用
     */
    public PageSetProvider getPrintPreviewPageSet4Traversing() {
        // Rebuilds the print page set from the current result and paper settings, then hands the
        // export traversal to the caller.
        checkPrintPreviewPageSet();

        return printPageSet.traverse4Export();
    }

    /**
     * Also rebuilds the print page set before reading its chain page info.
     */
    public IntList getPrintPageSetChainPageInfo() {
        synchronized (this) {
            checkPrintPreviewPageSet();

            return printPageSet.getChainPageInfo();
        }
    }

    /**
     * 清除打印预览纸张
     */
    @Override
    public void clearPrintPreviewPageSet() {
        // Releases the chain and clears the reference so the next print preview access builds a
        // fresh one.
        synchronized (this) {
            if (printPageSet != null) {
                printPageSet.release();
                printPageSet = null;
            }
        }
    }

    /**
     * Runs the whole book with report index -1. The fit plugin first strips its extra parameters
     * from the map, and the session is registered with FRLogManager before execution.
     */
    private void initBook2Show() {
        synchronized (this) {
            Map parameterMap = getParameterMap4Execute();
            /*plugin-check-fit**/
            removeExtendPara(parameterMap);
            /*plugin-check-fit**/
            FRLogManager.setSession(this);
            book2Show = calResultWorkBook(parameterMap, -1);
        }
    }

    /**
     * Same as the no-argument version but passes requestReportIndex to the run; the book it
     * returns replaces book2Show as a whole.
     */
    private void initBook2Show(int requestReportIndex) {
        synchronized (this) {
            Map parameterMap = getParameterMap4Execute();
            /*plugin-check-fit**/
            removeExtendPara(parameterMap);
            /*plugin-check-fit**/
            FRLogManager.setSession(this);
            book2Show = calResultWorkBook(parameterMap, requestReportIndex);
        }
    }

    /*plugin-check-fit**/
    private void removeExtendPara(Map parameterMap) {
        // The fit processor plugin is looked up by name; without one the parameter map is left
        // unchanged.
        final ReportFitProcessor fit = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        if (fit == null) {
            return;
        }
        fit.removeExtendPara(parameterMap);
    }

    /*plugin-check-fit**/
    public ResultWorkBook calResultWorkBook(Map parameterMap, int requestReportIndex) {
        // Picks the template to run. It starts with workBookDefine, and a registered
        // TemplateWorkBookSearch may return a different one. If the search returns null, it falls
        // back to workBookDefine, first reloading it from bookPath when none is held.
        TemplateWorkBookSearch rSearcher = null;

        rSearcher = (TemplateWorkBookSearch) StableFactory.getMarkedObject("TemplateWorkBookSearch", TemplateWorkBookSearch.class);
        TemplateWorkBook tpl = null;

        tpl = workBookDefine;
        if (rSearcher != null) {
            tpl = rSearcher.search(workBookDefine, parameterMap, policy);
        }
        if (tpl == null) {
            if (workBookDefine == null) {
                updateTableDataSource();
            }
            tpl = workBookDefine;
        }
        return tpl.execute(parameterMap, policy, requestReportIndex);
    }

    /**
     * Runs the template only when there is no result and no run is flagged; otherwise it returns
     * the cached book without running again.
     */
    public ResultWorkBook getWorkBook2Show() {
        synchronized (this) {
            if (book2Show == null && EXECUTING == -1) {
                setExecuting();
                // The memory alarm is checked before and after execution so a run that pushes
                // memory past the threshold can be interrupted. If it throws, setComplete still
                // runs and EXECUTING goes back to -1.
                try {
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                    initBook2Show();
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                } finally {
                    setComplete();
                }
            }
            return book2Show;
        }
    }

    public ResultWorkBook getWorkBook2Show(int requestReportIndex) {
        synchronized (this) {
            // Also runs again when the cached book's report at this index is ResultReport.EMPTY,
            // so a report left empty by an earlier run is computed on demand.
            if ((book2Show == null || book2Show.getResultReport(requestReportIndex) == ResultReport.EMPTY)
                    && EXECUTING == -1) {
                setExecuting();
                try {
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                    initBook2Show(requestReportIndex);
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                } finally {
                    setComplete();
                }
            }
            return book2Show;
        }
    }

    /**
     * Besides closing a run, clearPageSet calls this to reset the status and the flag together.
     */
    private void setComplete() {
        setStatus(ReportStatus.COMPLETE);
        EXECUTING = -1;
    }

    /**
     * Marks the session as executing and sets the flag that blocks nested runs.
     */
    private void setExecuting() {
        setStatus(ReportStatus.EXECUTING);
        EXECUTING = 0;
    }

    @Override
    public TableDataSource getTableDataSource() {
        // Reads under the lock so it never sees a definition half swapped by another synchronized
        // method.
        synchronized (this) {
            return workBookDefine;
        }
    }

    public TemplateWorkBook getWorkBookDefine() {
        return workBookDefine;
    }

    /**
     * Prefers the definition. Only when none is held does it fall back to the result, which may
     * trigger a run.
     */
    public FineBook getContextBook() {
        if (getWorkBookDefine() != null) {
            return getWorkBookDefine();
        } else {
            return getWorkBook2Show();
        }
    }

    /**
     * 给4db的commit添加相关属性
     * calculator
     */
    public void setUpAttribute4dbCommit(Calculator calculator) {
        // Acts only when the result is a WriteWorkBook. The sheet number is read as a string
        // attribute, and a missing or unparsable value leaves it at 0: "2" selects write report 2,
        // while null selects report 0. Both the write report and the template definition are then
        // placed on the calculator.
        ResultWorkBook wbToshow = getWorkBook2Show();
        if (wbToshow instanceof WriteWorkBook) {
            WriteWorkBook wwb = (WriteWorkBook) wbToshow;
            TemplateWorkBook wbDfn = getWorkBookDefine();
            int currentNum = 0;
            try {
                currentNum = Integer.parseInt((String) calculator.getAttribute(Calculator.SHEET_NUMBER_KEY));
            } catch (Exception e) {
            }
            WriteECReport wECReport = wwb.getWriteReport(currentNum);
            calculator.setAttribute(DMLReport.KEY, wECReport);
            calculator.setAttribute(TemplateWorkBook.KEY, wbDfn);
        }
    }

    @Override
    public String getWebTitle() {
        // Title precedence: the template's web attribute title, then the server's global title,
        // then the file name of bookPath, then a localized default. Only the last one is stored in
        // webTitle; the first three are worked out again on every call.
        if (webTitle == null) {
            //1.来自CPT中的ReportWebAttr的Title
            String wtfromRWebAttr = titleFromReportWebAttr();
            if (StringUtils.isNotBlank(wtfromRWebAttr)) {
                Calculator c = Calculator.createCalculator();
                c.pushNameSpace(ParameterMapNameSpace.create(parameterMap4Execute));
                // Renders the template title against the current parameter map, so a title that
                // refers to parameters shows their current values.
                return TemplateUtils.renderTpl(c, wtfromRWebAttr);
            }
            if (ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class) != null) {
                //2.服务器端默认设置的Title
                String wtfromSetting = ((ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class)).getTitle();
                if (StringUtils.isNotBlank(wtfromSetting)) {
                    return wtfromSetting;
                }
            }            
            //3.来自模板的名字
            if (StringUtils.isNotBlank(bookPath)) {
                // Strips the directory and the last extension, so "reports/sales.cpt" gives
                // "sales" and a name without a dot is returned unchanged.
                String webTitleFromReportPath = new File(bookPath).getName();
                int idx = webTitleFromReportPath.lastIndexOf('.');
                if (idx != -1) {
                    webTitleFromReportPath = webTitleFromReportPath.substring(0, idx);
                }
                return webTitleFromReportPath;
            }
            //4.国际化的Reportlet
            webTitle = Inter.getLocText("FR-Engine-Reportlet_Net");
        }
        return webTitle;
    }

    // 当前报表的CPT中的ReportWebAttr的Title (ReportWebAttr.getTitle())
    private String titleFromReportWebAttr() {
        // Returns null when the context book has no web attribute or that attribute has no title.
        FineBook frb = getContextBook();
        String wtFromCPTWebAttr = null;
        if (frb.getReportWebAttr() != null) {
            wtFromCPTWebAttr = frb.getReportWebAttr().getTitle();
        }
        return wtFromCPTWebAttr;
    }

    public String getReportName(int reportIndex) {
        String tplReportName = getContextBook().getReportName(reportIndex);
        // A template name starting with "=" is a formula, so the computed name is read from the
        // result book, which runs the template if needed.
        if (StringUtils.isNotEmpty(tplReportName) && tplReportName.startsWith("=")) {
            return getWorkBook2Show().getReportName(reportIndex);
        }
        return tplReportName;
    }

    public ResultReport getReport2Show(int requestReportIndex) {
        // Uses the index-aware getter, so a report that is empty in the cached result is computed
        // before it is returned.
        return getWorkBook2Show(requestReportIndex).getResultReport(requestReportIndex);
    }

    /**
     * 得到报表的打印属性
     */
    public Printer getPrinter() {
        return ReportUtils.getPrinterFromWorkBook(getContextBook());
    }

    /**
     * Only stored and read here; callers set it once applet printing has finished.
     */
    private boolean isAppletPrintOver = false;

    public void setAppletPrintOver(boolean bo) {
        isAppletPrintOver = bo;
    }

    public boolean isAppletPrintOver() {
        return isAppletPrintOver;
    }

    /**
     * 得到服务器端的打印机名数组
     *
     * @return 名字数组
     */
    public String[] getServerPrinterNames() {
        // Falls back step by step: the workbook's printer, then the printer in the global
        // ReportWebAttr, then the system printer names whenever the list is still null or empty.
        String names[] = null;
        Printer printer = getPrinter();
        if (printer == null) {
            ReportWebAttr webAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            if (webAttr != null) {
                printer = webAttr.getPrinter();
            }
        }
        if (printer != null) {
            names = printer.getPrinters();
        }
        if (ArrayUtils.isEmpty(names)) {
            names = GeneralUtils.getSystemPrinterNameArray();
        }
        return names;
    }

    public Actor getActor() {
        return policy;
    }

    /**
     * 创建页面缓存
     */
    private PageSetChainProvider createPageSetChain() {
        // Built once from getResultWorkBook, so the fit plugin can supply the book, and turned
        // into a chain by the actor; it is reused until clearPageSet releases it.
        synchronized (this) {
            if (pageSetChain == null) {
                ResultWorkBook book = getResultWorkBook(getParameterMap4Execute());
                pageSetChain = getActor().getPageSet(book);
            }
            return pageSetChain;
        }
    }

    /*plugin-check-fit**/
    public ResultWorkBook getFitBook2Show() {
        // Returns the plugin's book when a fit processor is installed and the normal lazily run
        // result otherwise.
        return getResultWorkBook(getParameterMap4Execute());
    }

    /*plugin-check-fit**/
    private ResultWorkBook getResultWorkBook(Map parameterMap) {
        // With a fit processor, the plugin decides the book for this session and parameter map;
        // without one the normal lazily run result is used.
        final ReportFitProcessor fit = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
        if (fit == null) {
            return getWorkBook2Show();
        } else {
            return (ResultWorkBook) fit.getResultWorkBook(parameterMap, this);
        }
    }

    /**
     * 清空页面缓存
     */
    @Override
    public void clearPageSet() {
        // Drops attachments and charts, releases the page chain, asks the fit plugin to forget its
        // book for this session ID, and clears the result and the run state, so the next page
        // request runs the template again. The print preview set is not touched here.
        synchronized (this) {
            clearAttachmentsAndChartMap();
            if (pageSetChain != null) {
                pageSetChain.release();
                pageSetChain = null;
            }
            final ReportFitProcessor fit = (ReportFitProcessor) ExtraClassManager.getInstance().getSingle("ReportFitProcessor");
            if (fit != null) {
                fit.removeResultWorkBook(getSessionID());
            }
            book2Show = null;
            setComplete();
        }
    }

    @Override
    public void clearPerformanceInfo() {
        setPerformanceInfo(null);
    }

    /**
     * 获取分页预览的页数
     */
    public int getPageCount() {
        // Returns -1 when the chain cannot report its total in advance.
        synchronized (this) {
            createPageSetChain();
            return pageSetChain.isSizePredictable() ? pageSetChain.size() : -1;
        }
    }

    /**
     * 得到报表输出的页数
     *
     * @return 页数
     */
    public int getPrintPageCount() {
        // Builds a new print page set on each call, so the count follows the current result and
        // offset.
        synchronized (this) {
            checkPrintPreviewPageSet();
            return printPageSet.isSizePredictable() ? printPageSet.size() : -1;
        }
    }

    /**
     * 检查打印预览使用的Report
     */
    private void checkPrintPreviewPageSet() {
        // Builds a new print page set from the current result and paper settings on each call; the
        // previous printPageSet reference is overwritten.
        synchronized (this) {
            ResultWorkBook tplToshow = getWorkBook2Show();
            List printSetting = ReportUtils.getPaperSettingListFromWorkBook(tplToshow, offset);
            printPageSet = tplToshow.generateReportPageSet(printSetting);
        }
    }
    /**
     * Pairs a print page chain with the paper settings it was built from; it is stored as a
     * session attribute under the caller's cache key.
     */
    private static class ReportPageSetCacheEntry {
        private PageSetChainProvider pageSetChainProvider;
        private List settings;

        public ReportPageSetCacheEntry(PageSetChainProvider pageSetChainProvider, List settings) {
            this.pageSetChainProvider = pageSetChainProvider;
            this.settings = settings;
        }

        public PageSetChainProvider getPageSetChainProvider() {
            return pageSetChainProvider;
        }

        public List getSettings() {
            return settings;
        }
    }
    /**
     * Cached form of the builder above.
     */
    private void checkPrintPreviewPageSet(String useCache) {
        synchronized (this) {
            ResultWorkBook tplToshow = getWorkBook2Show();
            List printSetting = ReportUtils.getPaperSettingListFromWorkBook(tplToshow, offset);
            ReportPageSetCacheEntry cacheValue = (ReportPageSetCacheEntry) getAttribute(useCache);
            // Rebuilds when there is no entry, when the stored chain was released, or when the
            // settings computed now differ from the stored ones; otherwise the stored chain is
            // reused. For example, a setoffset call that changes the computed settings causes a
            // rebuild.
            boolean shouldRefreshCache = (cacheValue == null || cacheValue.getPageSetChainProvider().isReleased() || !ComparatorUtils.equals(cacheValue.getSettings(), printSetting));
            if (shouldRefreshCache) {
                PageSetChainProvider newPageSetProvider = tplToshow.generateReportPageSet(printSetting);
                setAttribute(useCache, new ReportPageSetCacheEntry(newPageSetProvider, printSetting));
                printPageSet = newPageSetProvider;
            } else {
                printPageSet = cacheValue.getPageSetChainProvider();
            }
        }
    }

    /**
     * 打印预览页面
     *
     * @param pageIndex 打印预览页面
     * @return 页面
     */
    public ReportPageProvider getPrintPreviewReportPage(int pageIndex) {
        // Page numbers start at 1. A number past the end gives null from the chain.
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            checkPrintPreviewPageSet();
            ReportPageProvider reportPage = printPageSet.getPage(pageIndex - 1);
            // When the chain knows its size, a request past the end falls back to the last page:
            // with 5 pages, page 9 returns index 4. With an unknown size the null is returned.
            if (reportPage == null && printPageSet.isSizePredictable()) {
                reportPage = printPageSet.getPage(printPageSet.size() - 1);
            }
            return reportPage;
        }
    }

    /**
     * 打印预览页面, 带缓存的
     *
     * @param pageIndex 打印预览页面
     * @return 页面
     */
    public ReportPageProvider getPrintPreviewReportPage(int pageIndex, String useCache) {
        // An empty key uses the uncached builder; any other key reuses or refreshes the set stored
        // under that key.
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            if (StringUtils.isEmpty(useCache)) {
                checkPrintPreviewPageSet();
            } else {
                checkPrintPreviewPageSet(useCache);
            }
            ReportPageProvider reportPage = printPageSet.getPage(pageIndex - 1);
            if (reportPage == null && printPageSet.isSizePredictable()) {
                reportPage = printPageSet.getPage(printPageSet.size() - 1);
            }
            return reportPage;
        }
    }

    /**
     * 分页预览获取ReportPage的方法
     * <p/>
     * 页码从1开始
     *
     * @param pageIndex 页数
     * @return 页，页码小于1时返回null
     */
    public ReportPageProvider getReportPage(int pageIndex) {
        // Same paging rules as print preview, but on the page-preview chain, which is built only
        // once and not rebuilt per call.
        synchronized (this) {
            if (pageIndex < 1) {
                return null;
            }
            createPageSetChain();
            ReportPageProvider reportPage = pageSetChain.getPage(pageIndex - 1);
            if (reportPage == null && pageSetChain.isSizePredictable()) {
                reportPage = pageSetChain.getPage(pageSetChain.size() - 1);
            }
            return reportPage;
        }
    }

    /**
     * 析构函数
     */
    public void release() {
        // Registers the session for logging, completes the performance recorder, releases both
        // page caches, runs the superclass release, drops this session's image data URL cache and
        // the template, then releases the logging session and clears the thread's saved namespace.
        FRLogManager.setSession(this);
        PerformanceManager.getRecorder().completeRecorder();
        clearPageSet();
        clearPrintPreviewPageSet();
        super.release();
        ImageDataUrlCacheManager.getInstance().clearImageUrlMapBySessionID(getSessionID());
        workBookDefine = null;
        FRLogManager.releaseSession();
        Calculator.putThreadSavedNameSpace(null);
    }

    /**
     * 回填页面时，获得当前控件
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Without "location", the widget is looked up by "widgetname" in the parameter sheet held
        // in the "paramsheet" attribute.
        String positionInfor = WebUtils.getHTTPRequestParameter(req, "location");
        if (positionInfor == null) {
            String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
            return ((ParameterUI)getAttribute("paramsheet")).convert().getWidgetByName(widgetName);
        }
        String typeInfor = WebUtils.getHTTPRequestParameter(req, "ftype");
        // "location" is JSON with reportIndex, column and row; a malformed value throws out of
        // this method.
        JSONObject j_o = new JSONObject(positionInfor);
        int reportIndex = j_o.getInt("reportIndex");
        int column = j_o.getInt("column");
        int row = j_o.getInt("row");
        ECReport report = (ECReport) inspectCurrentReport(typeInfor, reportIndex, column, row);
        if (report == null) {
            return null;
        }
        CellElement ce = report.getCellElement(column, row);
        if (ce == null) {
            return null;
        }
        // Only cells that carry a widget give a result; a missing report, a missing cell or a
        // plain cell give null.
        if (ce instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) ce).getWidget();
        }
        return null;
    }

    /**
     * 回填页面时，在calculator中都放上当前report
     */
    @Override
    public com.fr.script.Calculator createSessionCalculator(HttpServletRequest req,
                                                            HttpServletResponse res) {
        // Starts from the superclass calculator.
        String positionInfor = WebUtils.getHTTPRequestParameter(req, "location");
        Calculator calculator = super.createSessionCalculator(req, res);
        if (positionInfor != null) {
            String typeInfor = WebUtils.getHTTPRequestParameter(req, "ftype");
            try {
                JSONObject j_o = new JSONObject(positionInfor);
                int reportIndex = j_o.getInt("reportIndex");
                int column = j_o.getInt("column");
                int row = j_o.getInt("row");
                // The report found from the location is stored under Report.KEY, and the cell
                // value namespace is pushed so formulas can read cell values; bad JSON is only
                // logged and the calculator is still returned.
                calculator.setAttribute(Report.KEY, inspectCurrentReport(typeInfor, reportIndex, column, row));
                calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            } catch (JSONException jsone) {
                FRContext.getLogger().error(jsone.getMessage(), jsone);
            }
        }
        // Set even when there is no location, so every session calculator sees the context book as
        // its table data source.
        calculator.setAttribute(TableDataSource.KEY, getContextBook());
        return calculator;
    }

    /**
     * With no ftype the report comes from the result book after a bounds check; "parameter"
     * selects the parameter sheet attribute; any other ftype gives null.
     */
    private Report inspectCurrentReport(String typeInfor, int reportIndex, int column, int row) {
        Report report = null;
        if (typeInfor == null) {
            ResultWorkBook book = getWorkBook2Show();
            if (invalidReport(book, reportIndex, column, row)) {
                return null;
            }
            report = book.getResultReport(reportIndex);
        } else if ("parameter".equals(typeInfor)) {
            report = (Report) getAttribute("paramsheet");
        }
        return report;
    }

    private boolean invalidReport(ResultWorkBook book, int reportIndex, int column, int row) {
        // Rejects negative values and an index at or past the report count: with 2 reports, index
        // 2 is invalid. Column and row have no upper bound here.
        return reportIndex < 0 || book.getReportCount() <= reportIndex || column < 0 || row < 0;
    }

    /**
     * Takes effect the next time a print page set is built.
     */
    public void setoffset(float[] offset) {
        this.offset = offset;
    }

    /**
     * 解析会话中的变量：当前角色、单元格及单元格范围、内置字符串参数
     */
    protected Object resolveVariable(Object variable, CalculatorProvider var) {
        // Checks run in order: the current role, matched by identity, then a range, a string name
        // and a single cell, which is turned into a one-cell range. Anything else resolves to
        // null.
        if (variable == PrivilegeConstants.ROLE.CUR_ROLE) {
            return currentAuthentication;
        }
        if (variable instanceof ColumnRowRange) {
            return resolveColumnRowRange(variable);
        }
        if (variable instanceof String) {
            return resolveEmbStringPara(variable);
        }
        if (variable instanceof ColumnRow) {
            ColumnRow columnRow = (ColumnRow) variable;
            ColumnRowRange range = ColumnRowRange.columnRow2Range(columnRow);
            return resolveColumnRowRange(range);
        }
        return null;
    }

    private Object resolveEmbStringPara(Object variable) {
        // Only "__reportlet__" is recognised; any other string resolves to null.
        if (ComparatorUtils.equals(variable, __REPORTLET__)) {
            return bookPath;
        }
        return null;
    }

    /**
     * Resolves only against the first element case of report 0; gives null when there is no result
     * or that report has no element case.
     */
    private Object resolveColumnRowRange(Object variable) {
        ResultWorkBook book2Show = getWorkBook2Show();
        if (book2Show == null) {
            return null;
        }
        Iterator<?> si = book2Show.getResultReport(0).iteratorOfElementCase();
        if (si.hasNext()) {
            ElementCase ec = (ElementCase) si.next();
            return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) variable, ec);
        }
        return null;
    }

    /**
     * Keeps the last "/" segment with its extension, so "a/b/c.cpt" gives "c.cpt"; without a book
     * path it uses the web title.
     */
    public String getDurationPrefix() {
        if (getBookPath() != null) {
            String[] paths = getBookPath().split("/");
            return paths[paths.length - 1];
        } else {
            return getWebTitle();
        }
    }

	/**
	 * Reads the parameter UI from the template definition, so it needs a definition to be held.
	 */
	@Override
	public IOFile getForm() {
		return (IOFile) getWorkBookDefine().getReportParameterAttr().getParameterUI();
	}

	/**
	 * Combines the template definition with the current execution parameters through
	 * ReportWebUtils.
	 */
	@Override
	public Map getParameterMap() {
		return ReportWebUtils.dealWithReportParameters(getWorkBookDefine(),
				getParameterMap4Execute());
	}

	/**
	 * Returns null when neither a definition nor a result is available.
	 */
	@Override
	public IOFileAttrMark getIOFileAttrMark(String provider) {
		FineBook contexBook = getContextBook();
		if(contexBook != null) {
			return contexBook.getAttrMark(provider);
		}
		return null;
	}

	/**
	 * Gives an empty array when there is no result.
	 */
	public JSONArray parseResultBookToJsonArray() throws Exception {
		ResultWorkBook rwb = getWorkBook2Show();
		return rwb != null ? rwb.parseToJSONArray() : JSONArray.create();
	}

	/**
	 * Sums rows times columns over every report of the cached result; it reads the field directly,
	 * so it never triggers a run and gives 0 before one. Reports of 10×5 and 4×3 give 62.
	 */
	public long getBECount() {
		if(book2Show == null) {
			return 0;
		}
		int reportCount = book2Show.getReportCount();
		long beCount = 0;
		for(int i =0; i < reportCount; i++) {
			ResultReport rt = book2Show.getResultReport(i);
			beCount += rt.getRowCount() * rt.getColumnCount();
		}
		return beCount;
	}



    /**
     * "sheetIndex" is parsed as a double and truncated, so "1.0" gives 1, and an out-of-range
     * index falls back to 0. The value is read from the template definition's cell, not from the
     * computed result.
     */
    @Override
    public Object initCellElementValue(HttpServletRequest req, String cellName) {
        int SheetIndex = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
        ColumnRow cr = ColumnRow.valueOf(cellName);
        if(SheetIndex < 0 || SheetIndex >= getReportCount()) {
            SheetIndex = 0;
        }
        return ((ECReport)getWorkBookDefine().getReport(SheetIndex)).getCellElement(cr.getColumn(), cr.getRow()).getValue();
    }
}
