/*
 * Starts the report engine module and wires it into the platform. start() runs the base start,
 * points the current environment at the report build file, and starts the dependent modules by
 * class name in a fixed order. It then registers form classes, the privilege filter, the cell
 * value converter, the report XML reader and writer, session filter parameters and marked classes,
 * and finally the extra script and style resources. The other methods feed the base module this
 * module's services, weblet creators, client script and style paths, and locale bundle. Several
 * are public so subclasses can override them, while start itself is final.
 */
package com.fr.report.module;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.iofileattr.TemplateIdAttrMark;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.report.core.FormContentWriter;
import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.report.web.button.form.TreeNodeToggleButton;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.style.CustomStyleFilePathManager;
import com.fr.report.worksheet.FormElementCase;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.action.EngineMainService;
import com.fr.web.core.action.EngineDefaultService;
import com.fr.web.core.action.EngineGeneralService;
import com.fr.web.core.action.EngineCommonService;
import com.fr.web.core.action.EngineCoreService;
import com.fr.web.core.action.DialogService;
import com.fr.web.core.action.EcpService;
import com.fr.web.core.action.ChartLinkService;
import com.fr.web.core.action.FrUtilsService;
import com.fr.web.core.action.EngineEntryService;
import com.fr.web.core.action.PrintOffsetCalculator;
import com.fr.web.core.action.EngineAuxiliaryService;
import com.fr.web.core.action.EngineBaseService;
import com.fr.web.core.action.JsLogService;
import com.fr.web.core.action.EngineSharedService;
import com.fr.web.core.action.EngineExtraService;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class EngineModule extends BaseModule {
    private static final String BUILD_FILE_PATH = "report_build.txt";

    static {
        // Re-applies the build file path whenever the environment changes, because start only sets
        // it on the environment that is current at that moment.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            @Override
            public void envChanged() {
                Env env = FRContext.getCurrentEnv();
                if (env != null) {
                    env.setBuildFilePath(BUILD_FILE_PATH);
                }
            }
        });
    }

    /**
     * 启动模块
     */
    @Override
    public final void start() {
        super.start();

        // A null environment is skipped here; the static listener sets the path once an
        // environment change is reported.
        Env env = FRContext.getCurrentEnv();
        if (env != null) {
            env.setBuildFilePath(BUILD_FILE_PATH);
        }

        ModuleContext.startModule("com.fr.form.module.FormModule");
        ModuleContext.startModule("com.fr.chart.module.ChartModule");
        ModuleContext.startModule("com.fr.page.module.PageModule");
        // Form data classes are registered after the form, chart and page modules start and before
        // the view, write and later modules start.
        registerData4Form();
        ModuleContext.startModule("com.fr.view.module.ViewModule");
        ModuleContext.startModule("com.fr.write.module.WriteModule");
        ModuleContext.startModule("com.fr.report.enhancement.engine.write.module.WriteEnhanceModule");
        ModuleContext.startModule("com.fr.remote.module.RemoteModule");
        ModuleContext.startModule("com.fr.performance.module.PerformanceModule");

        //注册过滤器，用于过滤取值
        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getProviderInstance().getPrivilegeFilter());

        //设置单元格值转换器
        CalculatorProviderContext.setValueConverter(this.valueConverter());
        //强制指定Report的XML读写扩展字典.
        GeneralXMLTools.Object_Tokenizer = startXMLReadObjectTokenizer();
        // Both static hooks on GeneralXMLTools are replaced. XML read or written afterwards goes
        // through the tokenizer and writer finder returned by the two overridable methods.
        GeneralXMLTools.Object_XML_Writer_Finder = startObjectXMLWriterFinder();

        //session参数的管理
        BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());

        registerMarkedClass();

        // startFinish is public and runs last, so an override can add resources after every
        // registration above.
        startFinish();

    }

    /**
     * 注册markedClass
     */
    private void registerMarkedClass() {
        // Each generator is added to the shared "ReportletGenerator" collection rather than
        // registered as a single marked class. This module contributes only
        // NormalReportletGenerator.
        ReportletGenerator[] generators = this.reportletGenerator4Register();
        for(ReportletGenerator generator : generators){
            StableFactory.registerMarkedObjectToCollection("ReportletGenerator", generator);
        }
        StableFactory.registerMarkedClass("com.fr.base.ContentWriter", FormContentWriter.class);
        registerWidgetClass();

        StableFactory.registerMarkedClass(ExtraReportClassManagerProvider.XML_TAG, ExtraReportClassManager.class);
        // The mark is added to the IOFileAttrMark collection, so it sits alongside marks
        // registered elsewhere instead of replacing them.
        StableFactory.registerMarkedObjectToCollection("IOFileAttrMark", new TemplateIdAttrMark(""));
    }

    private void registerWidgetClass() {
        StableFactory.registerMarkedClass("AppendRowButton", AppendRowButton.class);
        StableFactory.registerMarkedClass("DeleteRowButton", DeleteRowButton.class);
        StableFactory.registerMarkedClass("TreeNodeButton", TreeNodeToggleButton.class);
    }

    /**
     * 模块中注册的服务列表
     */
    @Override
    public Service[] service4Register() {
        // ArrayUtils.addAll is given the base module's services first, so the engine services
        // follow them in the returned array.
        return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[] {
                new EngineEntryService(),
                new ExportService(),
                new EngineCoreService(),
                new EngineBaseService(),
                new EngineCommonService(),
                new EngineMainService(),
                new FrUtilsService(),
                new ChartLinkService(),
                new EngineSharedService(),
                new PrintOffsetCalculator(),
                new EngineGeneralService(),
                new DialogService(),
                new EcpService(),
                new EngineDefaultService(),
                new EngineExtraService(),
                new EngineAuxiliaryService(),
                new JsLogService()
        });
    }

    /**
     * 获取国际化文件名.
     *
     * @return 名称
     */
    @Override
    public String getInterNationalName() {
        // The module's display name comes from the FR-Module_Engine localization key.
        return Inter.getLocText("FR-Module_Engine");
    }

    /**
     * 需要在web容器中注册注册的webletCreator
     *
     * @return 数组
     */
    @Override
    public WebletCreator[] webletCreator4Register(){
        // The shared ReportletCreator instance is appended after the creators of the base module.
        return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(),
                new WebletCreator[]{ReportletCreator.getInstance()});
    }

    /**
     * 启动xml读写的ObjectTokenizer
     *
     * @return ObjectTokenizer
     */
    public ObjectTokenizer startXMLReadObjectTokenizer(){
        return new ReportXMLUtils.ReportObjectTokenizer();
    }

    /**
     * 启动xml读写的ObjectXMLWriterFinder
     *
     * @return ObjectXMLWriterFinder
     */
    public ObjectXMLWriterFinder startObjectXMLWriterFinder(){
        return new ReportXMLUtils.ReportObjectXMLWriterFinder();
    }

    /**
     * start installs whatever this returns into CalculatorProviderContext, so a subclass can
     * supply a different converter.
     */
    public ValueConverter valueConverter() {
        return new CellElementValueConverter();
    }

    private ReportletGenerator[] reportletGenerator4Register() {
        return new ReportletGenerator[]{NormalReportletGenerator.getInstance()};
    }

    /**
     * 放到session中时需要过滤掉的参数
     *
     * @return 数组
     */
    public String[] filterParameters4BaseSession(){
        // By default no parameters are filtered; start passes this empty array to
        // BaseSessionFilterParameterManager.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * 启动结束.
     */
    public void startFinish(){
        //注册额外的js文件
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("finereport.js") {
            // The register holds a callback rather than a fixed array, so the paths come from the
            // handlers present whenever filePaths is called, not from those present at start.
            @Override
            public String[] filePaths()  {
                return getExtraJavaScriptFiles();
            }
        });
        //注册额外的css文件
        StableFactory.registerStyleFiles(this,new ResourceRegister("finereport.css") {
            @Override
            public String[] filePaths()  {
                // Same deferred lookup as the script register, using the CSS handlers.
                return getExtraCssFiles();
            }
        });
    }

    private String[] getExtraJavaScriptFiles(){
        // Handlers are read from ExtraReportClassManager under JavaScriptFileHandler. The
        // LinkedHashSet drops repeated paths and keeps first-seen order. For example, handlers
        // returning [a.js, b.js] and [b.js, c.js] give [a.js, b.js, c.js].
        Set<JavaScriptFileHandler> manager = ExtraReportClassManager.getInstance().getArray("JavaScriptFileHandler");
        Set<String> fileSet = new LinkedHashSet<String>();
        for (JavaScriptFileHandler handler : manager) {
            fileSet.addAll(Arrays.asList(handler.pathsForFiles()));
        }
        return fileSet.toArray(new String[fileSet.size()]);
    }

    /**
     * 在web上展现时，可能需要的js文件
     * @return 路径数组
     */
    public String[] getFiles4WebClient()  {
        // The order is the base module's files, then the fixed panel, print and deployment
        // scripts, then the custom style scripts from CustomStyleFilePathManager.
        return (String[]) ArrayUtils.addAll((String[])ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
                "/com/fr/web/core/js/panel.progress.js",
                "/com/fr/web/core/js/panel.frozen.js",
                "/com/fr/web/core/js/panel.extend.js",
                "/com/fr/web/core/js/panel.core.js",
                "/com/fr/web/core/js/panel.message.js",
                "/com/fr/web/core/js/print.js",
                //java插件部署工具
                "/com/fr/web/core/js/deployJava.js",
                "/com/fr/web/core/js/panel.bridge.js"
        }), CustomStyleFilePathManager.getInstance().getCustomStyleJSPath());

    }

    /**
     * 获取在web上展现时，可能需要的css文件
     *
     * @return 路径数组
     */
    public String[] getCssFiles4WebClient(){
        String[] coreFiles = (String[])ArrayUtils.addAll(super.getCssFiles4WebClient(), new String[]{
                "/com/fr/web/core/css/report.core.css",
                "/com/fr/web/core/css/panel.core.css"
        });
        String[] files2Add = CustomStyleFilePathManager.getInstance().getCustomStyleCSSPath();
        // The order is base CSS, the two core sheets, extra handler sheets, then custom style
        // sheets. The extra sheets thus appear here and also in the finereport.css resource
        // registered by startFinish.
        return (String[])ArrayUtils.addAll(coreFiles,ArrayUtils.addAll(getExtraCssFiles(), files2Add));
    }

    private String[] getExtraCssFiles(){
        // Same first-seen de-duplication as the script list, using handlers registered under
        // CssFileHandler.
        Set<CssFileHandler> manager = ExtraReportClassManager.getInstance().getArray("CssFileHandler");
        Set<String> fileSet = new LinkedHashSet<String>();
        for (CssFileHandler handler : manager) {
            fileSet.addAll(Arrays.asList(handler.pathsForFiles()));
        }
        return fileSet.toArray(new String[fileSet.size()]);
    }

    /**
     * 获取国际化中所需的properties
     * @return 数组
     */
    public String[] getLocaleFile(){
        // A single bundle base name is returned for this module's translated texts.
        return new String[]{
                "com/fr/report/locale/report"
        };
    }

    private void registerData4Form(){
        StableFactory.registerMarkedClass("FormElementCase", FormElementCase.class);
        // Registered under ElementCaseMobileAttrProvider, the same tag that
        // ElementCaseMobileAttr.writeXML emits.
        StableFactory.registerMarkedClass("ElementCaseMobileAttrProvider", ElementCaseMobileAttr.class);
        StableFactory.registerMarkedClass("ReportWebAttr", ReportWebAttr.class);
    }
}
