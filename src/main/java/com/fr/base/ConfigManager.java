package com.fr.base;

import com.fr.base.entity.BBSAttr;
import com.fr.base.entity.BBSLoginType;
import com.fr.base.entity.LoginTypeKey;
import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterHelperFactory;
import com.fr.cluster.sync.PrepareCallback;
import com.fr.cluster.sync.Sync;
import com.fr.data.impl.Connection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogger;
import com.fr.general.LogConfig;
import com.fr.general.ManagerFactory;
import com.fr.general.env.EnvContext;
import com.fr.general.env.EnvListenerAdaptor;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.ListMap;
import com.fr.stable.PrintAttrProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

/**
 * Server端配置管理类.
 *
 * 简介：<br>
 * 服务器端配置管理,可以在服务器端进行设置，同时保存到配置文件中
 */
@SuppressWarnings("unchecked")
public class ConfigManager extends XMLFileManager implements ConfigProvider, ConfigManagerProvider {
    private final static long DEFAULT_CHECK_TIME = 300000L;
    private static final String CONFIG_FILE_NAME = "config.xml";
    private static ConfigManagerProvider configManager = null;

    private String serverCharset = null;
    private Level serverLogLevel = Level.WARNING; //ServerLog级别
    private FArray mailAddress4log = new FArray();//日志MailAddress
    private Map globalAttrMap = new HashMap(); //全局变量map
    private EmailManagerProvider emailManager = EmailConf.createEmptyProvider();  //mail管理
    private Parameter[] globeParameters = new Parameter[0];
    private EmbeddedTableData embeddedTableData = new EmbeddedTableData();
    private Map styleMap = new ListMap();
    private boolean writeShortCuts = true;// 是否写入快捷方式
    private String ServletMapping = "ReportServer"; //web应用配置，ServletMapping
    private PrintAttrProvider printAttr = new PrintAttr();//灵息打印参数
    private boolean supportGzip = false;//是否支持Gzip
    private boolean isLicUseLock = false;//注册后是否只使用一台机器
    private boolean isUseResServer = false;//是否使用资源服务器
    private String resServerPath = null; //资源服务器路径
    private boolean isDownChromeFrameInLocal = false;//是否把谷歌插件下载到本地
    private boolean isIncludeString = false;
    private int serverLanguage = 0;  // 软件中的系统语言
    private String resultSaverClassName = null; // resultSaver的类名
    private String errorTemplate = null;//错误提示页面

    private Connection platformConnection;// 平台database设置

    private String jbosswebappname = "WebReport";
    private long sessionDeadCheckTime = DEFAULT_CHECK_TIME;
    private long sessionDeadTime = DEFAULT_CHECK_TIME;
    private boolean sendHeartBeat = true;
    private String hyperlinkAddress = "";
    private String serverAddress;
    private FRLogCleanAttr logCleanAttr;
    private boolean isSMSOpen = false;

    private Map<String, java.util.List<String>> flexibleAttr;

    private BBSAttr bbsAttr = new BBSAttr();

    private LicenceAuthorizeConfig registConfig = new LicenceAuthorizeConfig();

    static {
        // Listener priority is Integer.MAX_VALUE; after sign-in the cached instance is dropped so
        // the next getProviderInstance reloads from the new environment.
        EnvContext.listen(new EnvListenerAdaptor(Integer.MAX_VALUE) {
            public void afterSignIn() {
                envChanged();
            }
        });

        // When the cluster syncs config.xml, the received object replaces the singleton directly,
        // bypassing the file read in getProviderInstance.
        Sync.register(CONFIG_FILE_NAME, new PrepareCallback() {
            public void done(Object o) {
                configManager = (ConfigManager) o;
            }
        });
    }

    /**
     * 得到manager
     * @return config管理器
     */
    public synchronized static ConfigManager getInstance() {
        return (ConfigManager) getProviderInstance();
    }

    /**
     * 得到配置管理器实例
     *
     * @return 配置管理器
     */
    public synchronized static ConfigManagerProvider getProviderInstance() {

        if (configManager == null) {
            // Creates or assigns the singleton as a side effect; for a cluster member the RPC
            // proxy to the main service is returned as is, with no local file read.
            if (isClusterMember()) {
                return configManager;
            }
            // Reached only in leader or standalone mode, where configManager was just set to a new
            // instance; a false result from reading config.xml falls back to the older
            // ReportServerParameter.rxml resource.
            if (!configManager.readXMLFile()) {
                compatibleOldVersion();
            }
        }
        return configManager;

    }

    /**
     * 对应官方CLUSTER集群,如何根据自身的身份创建对应版本的manager
     * @return 是群集的成员则返回true
     */
    private static synchronized boolean isClusterMember() {
        switch (ClusterHelperFactory.getProvider().getClusterState()) {
            case LEADER:
                configManager = new ConfigManager();
                // 注册到群集中
                RPC.registerSkeleton(configManager);
                // The leader builds a local instance and registers it with RPC so members can
                // reach it, then goes on to load the file like a single server.
                return false;//创建单例,而不是返回群集中的manager
            case MEMBER:
                String ip = ClusterHelperFactory.getProvider().getMainServiceIP();
                // Members get a remote proxy located by the main service IP, so every call on this
                // provider goes over RPC to the leader.
                configManager = (ConfigManagerProvider) RPC.getProxy(ConfigManager.class, ip);
                return true;
            default:// 单机模式的启动
                configManager = new ConfigManager();
                return false;
        }
    }

    /**
     * 兼容旧版本
     */
    private static void compatibleOldVersion() {
        InputStream xml = FRContext.getResourceStream("ReportServerParameter.rxml");
        if (xml != null) {
            try {
                XMLTools.readInputStreamXML(configManager, xml);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

    }

    /**
     * 重新加载
     */
    private synchronized static void envChanged() {
        // Only clears the cache; the next getProviderInstance call rebuilds and rereads.
        // Synchronized with the getters so a half-built instance is not observed.
        configManager = null;
    }

    /**
     * 读自定义的InputStream
     *
     * @param ins 输入流
     * @throws Exception
     */
    @Override
    public void readFromInputStream(InputStream ins) throws Exception {
        // Parses into a fresh instance so a failed read throws before the current singleton is
        // replaced, then registers and persists the new one in that order.
        ConfigManager thisp = new ConfigManager();
        XMLTools.readInputStreamXML(thisp, ins);
        configManager = thisp;
        ManagerFactory.registerConfigProvider(thisp);
        FRContext.getCurrentEnv().writeResource(configManager);
    }

    private ConfigManager() {
        super();
    }

    /**
     * 文件路径名
     * @return xml文件名
     */
    @Override
    public String fileName() {
        return CONFIG_FILE_NAME;
    }

    @Override
    public boolean isFitPaper() {
        return printAttr.isFlashFitPaper();
    }

    @Override
    public void setFitPaper(boolean fitPaper) {
        printAttr.setFlashFitPaper(fitPaper);
    }

    /**
     * 返回当前服务器的字符编码，若尚未设置，则以Locale为参数进行设置
     *
     * @return 字符编码
     */
    @Override
    public String getServerCharset() {
        // Resolved lazily from FRContext's locale on first read and then cached, so a later locale
        // change does not alter it; writeXML therefore always writes a concrete charset.
        if (serverCharset == null) {
            serverCharset = getDefaultBrowserCharset();
        }
        return serverCharset;
    }

    /**
     * 设置当前服务器使用的字符请编码
     *
     * @param serverCharServerCharset 字符编码
     */
    public void setServerCharset(String serverCharServerCharset) {
        this.serverCharset = serverCharServerCharset;
    }

    /**
     * 根据Locale得到对应的默认字符编码
     *
     * @return 字符编码
     */
    private String getDefaultBrowserCharset() { //得到系默认字符集
        // Simplified Chinese and any unlisted locale map to UTF-8; Traditional Chinese maps to
        // BIG5, Japanese to EUC_JP and Korean to EUC_KR.
        if (ComparatorUtils.equals(Locale.SIMPLIFIED_CHINESE, FRContext.getLocale())) {
            return "UTF-8";
        } else if (ComparatorUtils.equals(Locale.TRADITIONAL_CHINESE, FRContext.getLocale())) {
            return "BIG5";
        } else if (ComparatorUtils.equals(Locale.JAPANESE, FRContext.getLocale())) {
            return "EUC_JP";
        } else if (ComparatorUtils.equals(Locale.KOREAN, FRContext.getLocale())) {
            return "EUC_KR";
        } else {
            return "UTF-8";
        }
    }

    /**
     * 得到服务器写log屏幕的级别
     *
     * @return 服务器日志级别
     */
    public Level getServerLogLevel() {
        return serverLogLevel;
    }

    /**
     * 设置服务器写log屏幕的级别
     *
     * @param serverLogLevel 服务器日志级别
     */
    public void setServerLogLevel(Level serverLogLevel) {
        // Changing the level here also applies it to the global FRLogger immediately, so reading
        // the XML has a runtime effect.
        this.serverLogLevel = serverLogLevel;
        FRLogger.getLogger().setLogLevel(this.serverLogLevel);
    }

    /**
     * 获取日志MailAddress
     *
     * @return 获取日志MailAddress
     */
    public FArray getMailAddress4log() {
        return mailAddress4log;
    }

    /**
     * 设置日志MailAddress
     *
     * @param mailAddress4log 日志MailAddress
     */
    public void setMailAddress4log(FArray mailAddress4log) {
        this.mailAddress4log = mailAddress4log;
    }

    /**
     * 设置日志MailAddress
     *
     * @param mailAddress4log 日志MailAddress
     */
    @Override
    public void setMailAddress4log(String mailAddress4log) {
        // Splits on commas with no trimming, so "a@x, b@y" keeps the leading space on the second
        // address; a null argument throws.
        String[] mails = mailAddress4log.split(",");
        this.mailAddress4log = new FArray(mails);
    }

    /**
     * 获取日志配置
     *
     * @return 日志配置
     */
    public LogConfig getLogConfig() {
        return LogConfig.getLogConfig();
    }

    /**
     * 日志配置
     *
     * @param lc 日志配置
     */
    public void setLogConfig(LogConfig lc) {
        LogConfig.registerLogConfig(lc);
    }

    /**
     * 是否把浏览器插件快捷方式写入目标机器
     *
     * @return 是否写入快捷方式
     */
    public boolean isWriteShortCuts() {
        return writeShortCuts;
    }

    /**
     * 设置是否把浏览器插件快捷方式写入目标机器
     *
     * @param writeShortCuts 是否写入快捷方式
     */
    public void setWriteShortCuts(boolean writeShortCuts) {
        this.writeShortCuts = writeShortCuts;
    }

    /**
     * @return true if print settings are enabled in flash report.
     *         如果在flash报表中打开打印设置则返回true
     */
    @Override
    public boolean isPopupFlashPrintSetting() {
        return printAttr.isPopupFlashPrint();
    }

    /**
     * @return true if print settings are enabled in applet report.
     *         如果在applet报表中打开打印设置则返回true
     */
    @Override
    public boolean isPopupAppletPrintSetting() {
        return printAttr.isPopupAppletPrint();
    }

    /**
     * @return true if print settings are enabled in pdf report.
     *         如果在pdf报表中打开打印设置则返回true
     */
    @Override
    public boolean isPopupPdfPrintSetting() {
        return printAttr.isPopupPdfPrint();
    }

    /**
     * @param set true if print settings are enabled in applet report.
     *            在applet报表中是否打开打印设置
     */
    @Override
    public void setPopupAppletPrintSetting(boolean set) {
        printAttr.setPopupAppletPrint(set);
    }

    /**
     * @param set true if print settings are enabled in flash report.
     *            在flash报表中是否打开打印设置
     */
    @Override
    public void setPopupFlashPrintSetting(boolean set) {
        printAttr.setPopupFlashPrint(set);
    }

    /**
     * @param set true if print settings are enabled in pdf report.
     *            在pdf报表中是否打开打印设置
     */
    @Override
    public void setPopupPdfPrintSetting(boolean set) {
        printAttr.setPopupPdfPrint(set);
    }

    /**
     * 返回灵息打印参数
     */
    @Override
    public PrintAttrProvider getPrintAttr() {
        return printAttr;
    }

    /**
     * 设置灵息打印参数
     *
     * @param printattr 灵息打印参数
     */
    @Override
    public void setPrintAttr(PrintAttrProvider printattr) {
        printAttr = printattr;
    }

    /**
     * 设置是否支持gzip
     *
     * @param supportGzip 是否支持
     */
    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip = supportGzip;
    }

    /**
     * 判断是否支持gzip压缩
     *
     * @return true 支持
     */
    public boolean isSupportGzip() {
        return supportGzip;
    }

    /**
     * 设置是否重注册后只在一台机器上使用
     *
     * @param isUseLock 是否只在一台机器上使用
     */
    public void setLicUseLock(boolean isUseLock) {
        this.isLicUseLock = isUseLock;
    }

    /**
     * 判断是否重注册后只使用一台机器
     *
     * @return 判断
     */
    public boolean isLicUseLock() {
        return isLicUseLock;
    }

    /**
     * 是否启用资源服务器
     *
     * @return 是否启用资源服务器
     */
    public boolean isUseResServer() {
        return isUseResServer;
    }

    /**
     * 设置是否启用资源服务器
     *
     * @param isUseResServer 是否启用资源服务器
     */
    public void setUseResServer(boolean isUseResServer) {
        this.isUseResServer = isUseResServer;
    }

    /**
     * 获取资源服务器路径
     *
     * @return 资源服务器路径
     */
    public String getResServerPath() {
        return resServerPath;
    }

    /**
     * 设置资源服务器路径
     *
     * @param resServerPath 资源服务器路径
     */
    public void setResServerPath(String resServerPath) {
        this.resServerPath = resServerPath;
    }

    /**
     * 设置软件中的系统语言
     *
     * @param serverLanguage 语言
     */
    @Override
    public void setServerLanguage(int serverLanguage) {
        this.serverLanguage = serverLanguage;
    }

    /**
     * 软件中的系统语言
     *
     * @return 语言
     */
    public int getServerLanguage() {
        return serverLanguage;
    }

    /**
     * FRLog日志清理配置
     *
     * @return 日志清理配置
     */
    public FRLogCleanAttr getLogCleanAttr() {
        return logCleanAttr;
    }

    /**
     * FR日志清理配置
     */
    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
        this.logCleanAttr = logCleanAttr;
    }

    /**
     * BBS用户名
     *
     * @return 用户名
     */
    public String getBbsUsername() {
        return bbsAttr.getBbsUsername();
    }


    /**
     * 设置bbs用户名
     *
     * @param bbsUsername 用户名
     */
    public void setBbsUsername(String bbsUsername) {
        this.bbsAttr.setBbsUsername(bbsUsername);
    }

    /**
     * 存储当前的当前用户的BBS的密码.
     *
     * @return BBS的密码
     */
    public String getBbsPassword() {
        return bbsAttr.getBbsPassword();
    }

    /**
     * 设置BBS的密码.
     *
     * @param bbsPassword BBS的密码
     */
    public void setBbsPassword(String bbsPassword) {
        this.bbsAttr.setBbsPassword(bbsPassword);
    }

    /**
     * 获取bbsuid
     *
     * @return 获取bbs用户id
     */
    public int getBbsUid() {
        return bbsAttr.getBbsUid();
    }

    /**
     * 设置bbs用户ID
     *
     * @param bbsUid bbs用户ID
     */
    public void setBbsUid(int bbsUid) {
        this.bbsAttr.setBbsUid(bbsUid);
    }

    /**
     * 显示在界面上的 bbs 的名字 .
     *
     * @return 显示名.
     */
    public String getInShowBBsName() {
        return bbsAttr.getInShowBBsName();
    }

    /**
     * * 设置在界面上显示的名字 .
     *
     * @param name 显示的名字
     */
    public void setInShowBBsName(String name) {
        this.bbsAttr.setInShowBBsName(name);
    }

    /**
     * 获取注册配置
     *
     * @return 配置
     */
    public LicenceAuthorizeConfig getRegistConfig() {
        return this.registConfig;
    }

    /**
     * 是否有自定义样式
     *
     * @return 是否有自定义样式
     */
    public boolean hasStyle() {
        return !styleMap.isEmpty();
    }

    /**
     * 得到样式名字的迭代器
     *
     * @return 样式名字
     */
    public Iterator getStyleNameIterator() {
        return styleMap.keySet().iterator();
    }

    /**
     * 根据名字得到样式
     *
     * @param styleName 名字
     * @return 样式
     */
    public Style getStyle(String styleName) {
        //判断style的name是整个字符串还是含有"."的名字
        Style style = (Style) styleMap.get(styleName);
        // Falls back to a partial match only when the exact name misses and the name contains
        // "..", e.g. "a..b".
        if (style == null && styleName != null && styleName.indexOf("..") != -1) {
            style = getStyle4HalfName(styleName);
        }
        return style;
    }

    /**
     * 通过styleName名字的一半找到指定style  preference
     *
     * @param styleName 字符串
     * @return 返回指定style  preference
     */
    private Style getStyle4HalfName(String styleName) {
        Iterator it = getStyleNameIterator();
        while (it.hasNext()) {
            String finalStyleName = (String) it.next();
            //把style名字中的.的去掉
            if (finalStyleName.indexOf(styleName.replace(".", "")) != -1) {
                return getStyle(finalStyleName);
            }
        }
        // When nothing matches, this returns the NameStyle instance rather than null, so getStyle
        // only returns null when the name lacks "..".
        return NameStyle.getInstance();
    }


    /**
     * 放数据进入样式的Map
     *
     * @param stylename 键
     * @param style     数据
     */
    public void putStyle(String stylename, Style style) {
        // A null style removes the entry, and the existing check below then sees it as absent, so
        // null is stored under the name.
        if (style == null) {
            styleMap.remove(stylename);
        }

        // First write wins: an existing non-null style is never overwritten; clear or remove it
        // first to replace it.
        if (styleMap.get(stylename) != null) {
            return;
        }

        styleMap.put(stylename, style);
    }

    /**
     * 清除局部样式
     */
    public void clearAllStyle() {
        styleMap.clear();
    }

    /**
     * 得到resultSaver的全限定类名
     *
     * @return resultSaver的全限定类名
     */
    public String getResultSaverClassName() {
        return resultSaverClassName;
    }

    /**
     * 返回EmailManager
     *
     * @return email配置
     */
    @Override
    public EmailManagerProvider getEmailManager() {
        return emailManager;
    }

    /**
     * 设置邮件配置
     *
     * @param prov 配置
     */
    public void setEmailManager(EmailManagerProvider prov) {
        this.emailManager = prov;
    }

    /**
     * 取得平台的database设置
     *
     * @return 数据库连接
     */
    public Connection getPlatformConnection() {
        return this.platformConnection;
    }

    /**
     * 设置平台的数据库连接
     *
     * @param platformConneciton data connection.
     */
    public void setPlatformConnection(Connection platformConneciton) {
        this.platformConnection = platformConneciton;
    }

    /**
     * 存入全局属性(放在配置文件中)
     *
     * @param key    key
     * @param object 对象
     */
    @Override
    public void putGlobalAttribute(Object key, Object object) {
        globalAttrMap.put(key, object);
    }

    /**
     * 得到key对应的全局属性(放在配置文件中)
     *
     * @param key key
     * @return 全局属性
     */
    @Override
    public Object getGlobalAttribute(Object key) {
        return globalAttrMap.get(key);
    }

    public String getJbossWebappName() {
        return jbosswebappname;
    }

    private void setJbossWebappName(String jbosswebappname) {
        this.jbosswebappname = jbosswebappname;
    }

    public long getSessionDeadCheckTime() {
        return sessionDeadCheckTime;
    }

    public void setSessionDeadCheckTime(long sessionDeadCheckTime) {
        this.sessionDeadCheckTime = sessionDeadCheckTime;
    }

    public long getSessionDeadTime() {
        return sessionDeadTime;
    }

    public void setSessionDeadTime(long sessionDeadTime) {
        this.sessionDeadTime = sessionDeadTime;
    }

    public boolean isSendHeartBeat() {
        return sendHeartBeat;
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat = sendHeartBeat;
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress;
    }

    public void setHyperlinkAddress(String hyperlinkAddress) {
        this.hyperlinkAddress = hyperlinkAddress;
    }

    public boolean isSMSOpen() {
        return isSMSOpen;
    }

    public void setSMSOpen(boolean isSMSOpen) {
        this.isSMSOpen = isSMSOpen;
    }

    /**
     * 根据reader来设置版本号信息.
     * @param reader    影响决策的xml输入流
     */
    private void setXMLVersionFromReader(XMLableReader reader) {
        String version = null;
        if ((version = reader.getElementValue()) != null) {
            reader.setXmlVersionByString(version);
        }
    }

    /**
     * 根据reader来设置序列化编码信息.
     * @param reader    影响决策的xml输入流
     *
     */
    private void setCharsetFromReader(XMLableReader reader) {
        String charEncoding = null;
        if ((charEncoding = reader.getAttrAsString("serverCharacterEncoding", null)) != null) {
            setServerCharset(charEncoding);
        }
    }

    /**
     * 根据reader来设置servlet名字.
     * @param reader    影响决策的xml输入流
     *
     */
    private void setServletMapping(XMLableReader reader) {
        String servletMapping = null;
        if ((servletMapping = reader.getAttrAsString("pattern", null)) != null) {
            setServletMapping(servletMapping);
        }
    }

    /**
     * 获取自定义的配置信息
     *
     * @param key 配置名
     * @return 返回配置的某一项属性值.
     */
    public String getFlexibleValue(String key) {
        String[] values = getFlexibleValues(key);
        if (ArrayUtils.isNotEmpty(values)) {
            return values[0];
        }
        return null;
    }


    /**
     * 获取自定义的配置信息 可能具有多个值
     *
     * @param key 配置名
     * @return 返回配置的某一项属性值.
     */
    public String[] getFlexibleValues (String key){
        // Returns null, not an empty array, when nothing is stored for the key.
        if(flexibleAttr == null){
            return null;
        }
        java.util.List<String> valList = flexibleAttr.get(key);
        if(valList == null){
            return null;
        }
        // Returns a copy, so callers cannot change the stored list through it.
        return valList.toArray(new String[valList.size()]);
    }

    /**
     * 添加自定义的配置
     *
     * @param key   设置的键值
     * @param value 设置的值
     */
    public void setFlexibleValue (String key, String value){
        // Values accumulate per key: setting the same key twice keeps both, and getFlexibleValue
        // returns the first one.
        if (flexibleAttr == null) {
            flexibleAttr = new HashMap<String, java.util.List<String>>();
        }
        java.util.List<String> valList = flexibleAttr.get(key);
        if(valList == null){
            valList = new ArrayList<String>();
            flexibleAttr.put(key, valList);
        }
        valList.add(value);
    }

    /**
     * 读取服务器配置
     *
     * @param reader 影响决策的xml输入流
     *
     */
    @Override
    public void readXML(XMLableReader reader) {
        String tag = reader.getTagName();
        if (reader.isChildNode()) {
            if (tag.equals("XMLVersion")) {
                setXMLVersionFromReader(reader);
            } else if ("Write".equals(tag)) {
                setCharsetFromReader(reader);
            } else if ("GZip".equals(tag)) {
                setSupportGzip(reader.getAttrAsBoolean("run", false));
            } else if ("UseResServer".equals(tag)) {
                setUseResServer(reader.getAttrAsBoolean("useResServer", false));
            } else if ("ResServerPath".equals(tag)) {
                setResServerPath(reader.getAttrAsString("resServerPath", null));
            } else if ("Lic".equals(tag)) {
                setLicUseLock(reader.getAttrAsBoolean("useLock", false));
            } else if ("ServletMapping".equals(tag)) {
                setServletMapping(reader);
            } else if ("ChromeChart".equals(tag)) {//是否把谷歌插件下载到本地
                setDownChromeFrameInLocal(reader.getAttrAsBoolean("downLocal", false));
            } else if ("Parameters".equals(tag) || "Global_Parameters".equals(tag)) {
                this.globeParameters = BaseXMLUtils.readParameters(reader);
            } else if (tag.equals("ReportWebAttr")) {
                readReportWebAttr(reader);
            } else if ("ServerLogLevel".equals(tag) || "SetServerLogLevel".equals(tag)) {
                readServerLog(reader);
            } else if ("ServerLogCleanRate".equals(tag) || "FRLogCleanAttr".equals(tag)) {
                logCleanAttr = new FRLogCleanAttr();
                logCleanAttr.readXML(reader);
            } else if (tag.equals("EmailManager")) {
                emailManager = EmailConf.createEmptyProvider();
                reader.readXMLObject(emailManager);
            } else if (tag.equals("Styles")) {
                readStyles(reader);
            } else if (tag.equals("SessionInfo")) {
                readSessionRelate(reader);
            } else if (tag.equals("writeShortCuts")) {
                setWriteShortCuts(reader.getAttrAsBoolean("writeShortCuts", true));
            } else if (tag.equals("JbossWebappName")) {
                setJbossWebappName(reader.getAttrAsString("name", null));
            } else if (tag.equals("Hyperlink")) {
                setHyperlinkAddress(reader.getAttrAsString("defaultLinkPath", null));
            } else if ("SMS".equals(tag)) {
                setSMSOpen(reader.getAttrAsBoolean("isSMSOpen", false));
            } else if (tag.equals("Flexible")) {
                readFlexible(reader);
            } else if (tag.equals("bbsUsername")) {
                readBBSName(reader);
            } else if (tag.equals("bbsPassword")) {
                readBBSPassword(reader);
            } else if ("bbs".equals(tag)) {
                reader.readXMLObject(this.bbsAttr);
            } else if (tag.equals("LicenceAuthorizeConfig")) {
                reader.readXMLObject(this.registConfig);
            } else {
                readSomeOther(reader);
                readPrintAttr(reader);
            }
        }
    }

    /**
     * 读取session的相关信息中的 检查时间、死亡时间、是否发送心跳包
     *
     * @param reader 影响决策的xml输入流
     *
     */
    private void readSessionRelate(XMLableReader reader) {
        // Missing attributes fall back to DEFAULT_CHECK_TIME, 300000 ms, which is five minutes,
        // and heartbeat on.
        setSessionDeadCheckTime(reader.getAttrAsLong("checkTime", DEFAULT_CHECK_TIME));
        setSessionDeadTime(reader.getAttrAsLong("deadTime", DEFAULT_CHECK_TIME));
        setSendHeartBeat(reader.getAttrAsBoolean("heartBeat", true));
    }

    /**
     * 读取ReportWebAttr, 交给报表的ObjectTokenizer解析,
     * 当前Config通过ThreadLocal传递.
     *
     * @param reader 影响决策的xml输入流
     *
     */
    private void readReportWebAttr(XMLableReader reader) {

        // The ThreadLocal is a local object passed as an argument to hand this config to the
        // tokenizer, so it is set only for this call and not shared with other threads.
        ThreadLocal param_config = new ThreadLocal();
        param_config.set(this);//把当前Config放到ThreadLocal中
        try {
            // Loads the report module's tokenizer by reflection into a shared static; if loading
            // fails the error is logged and the previous tokenizer, if any, is still used below.
            GeneralXMLTools.Object_Tokenizer = (ObjectTokenizer) Class.forName("com.fr.xml.ReportXMLUtils$ReportObjectTokenizer").newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        GeneralXMLTools.Object_Tokenizer.tokenizerObject(reader, false, reader.getTagName(), param_config);


    }

    /**
     * 解析自定义的配置项里面的属性
     *
     * @param reader 影响决策的xml输入流
     */
    private void readFlexible(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    // Each child tag name becomes a key and its text becomes a value; repeated
                    // tags append values in document order.
                    String key = reader.getTagName();
                    String value = reader.getElementValue();
                    setFlexibleValue(key, value);
                }
            }
        });
    }

    /**
     * 读取tag为ErrorHandler, template
     *
     * @param reader 影响决策的xml输入流
     *
     */
    private void readSomeOther(XMLableReader reader) {
        String tag = reader.getTagName();
        if (ComparatorUtils.equals("ErrorHandler", tag)) {
            setErrorTemplate(reader.getAttrAsString("template", null));
        } else if (ComparatorUtils.equals("PlatformConnection", tag)) {
            //设置database对应的设置
            JDBCDatabaseConnection jdbcConnection = new JDBCDatabaseConnection();
            // The field is assigned before reading, so a read that fails part way still leaves
            // this partly filled connection in place.
            platformConnection = jdbcConnection;
            reader.readXMLObject(jdbcConnection);
        } else if (ComparatorUtils.equals("CustomLocale", tag)) {
            embeddedTableData = new EmbeddedTableData();
            reader.readXMLObject(embeddedTableData);
        } else if (ComparatorUtils.equals(LogConfig.XML_TAG, tag)) {
            setLogConfig((LogConfig) reader.readXMLObject(new LogConfig()));
        } else if (ComparatorUtils.equals("FARRAY", tag)) {
            setMailAddress4log((FArray) reader.readXMLObject(new FArray()));
        }
    }

    /**
     * 解析打印属性的提示以及是否适应纸张的大小进行打印
     *
     * @param reader 影响决策的xml输入流
     */
    private void readPrintAttr(XMLableReader reader) {
        String tag = reader.getTagName();
        if (tag.equals("FlashPrint")) {
            setPopupFlashPrintSetting(reader.getAttrAsBoolean("popupFlashPrintSetting", true));
            setFitPaper(reader.getAttrAsBoolean("fitPaper", false));
        } else if (tag.equals("PdfPrint")) {
            setPopupPdfPrintSetting(reader.getAttrAsBoolean("popupPdfPrintSetting", true));
        } else if (tag.equals("AppletPrint")) {
            setPopupAppletPrintSetting(reader.getAttrAsBoolean("popupAppletPrintSetting", true));
        } else if (tag.equals("PrintAttrProvider")) {
            // A full PrintAttrProvider element replaces the whole print attribute object,
            // including any values set earlier by the separate FlashPrint, PdfPrint or AppletPrint
            // tags.
            PrintAttr printAttr = new PrintAttr();
            reader.readXMLObject(printAttr);
            setPrintAttr(printAttr);
        }
    }

    /**
     * 读取服务器日志等级
     *
     * @param reader 影响决策的xml输入流
     *
     */
    private void readServerLog(XMLableReader reader) {
        String log = "";
        if ((log = reader.getElementValue()) != null) {
            try {
                // Level.parse accepts names such as "WARNING" or numbers such as "900"; unparsable
                // values are ignored and the current level is kept.
                Level serverLogLevel = Level.parse(log);
                setServerLogLevel(serverLogLevel);
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    private void readBBSName(XMLableReader reader) {
        String bbsName = null;
        // Blank names are skipped so an empty tag does not clear an existing user name.
        if (StringUtils.isNotBlank(bbsName = reader.getElementValue())) {
            this.bbsAttr.setBbsUsername(bbsName);//bbs用户名
        }
    }

    private void readBBSPassword(XMLableReader reader) {
        String bbsPassword = null;
        if (StringUtils.isNotBlank(bbsPassword = reader.getElementValue())) {
            // Stored passwords are encoded in the file and decoded on read; blank values leave the
            // current password unchanged.
            this.bbsAttr.setBbsPassword(CodeUtils.passwordDecode(bbsPassword));//bbs用户名对应的密码
        }
    }


    /**
     * 读取当前服务器支持的所有样式
     *
     * @param reader 影响决策的xml输入流
     *
     */
    private void readStyles(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
            /**
             * 读取xml
             * @param reader 影响决策的xml输入流
             *
             */
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    // The attribute event of the Styles element clears existing styles before the
                    // SAttr children are read, so a reload replaces the set rather than merging
                    // with it.
                    styleMap.clear();
                }
                if (reader.isChildNode() && "SAttr".equals(reader.getTagName())) {
                    String name = "";
                    String attrName;
                    // An SAttr without a name is stored under the empty string.
                    if ((attrName = reader.getAttrAsString("name", null)) != null) {
                        name = attrName;
                    }
                    reader.readXMLObject(new XMLObject(name) {
                        /**
                         * 读取xml
                         * @param reader 影响决策的xml输入流
                         */
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode() && "Style".equals(reader.getTagName())) {
                                Style style = BaseXMLUtils.readFullStyle(reader);
                                String name = (String) getObject();
                                putStyle(name, style);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @param writer The writer to generate XML Tag.
     *               将那些性能属性，通过遍例，逐个写入xml文件
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        //Level等级
        writer.startTAG("ReportServerParameter");
        // Only fields that may be null are guarded; the tags after the charset are always written,
        // even with null values.
        if (serverLogLevel != null) {
            writer.startTAG("ServerLogLevel");
            writer.textNode(String.valueOf(getServerLogLevel()));
            writer.end();
        }
        if (logCleanAttr != null) {
            logCleanAttr.writeXML(writer);
        }
        if (getLogConfig() != null) {
            getLogConfig().writeXML(writer);
        }
        if (mailAddress4log != null) {
            mailAddress4log.writeXML(writer);
        }

        // getServerCharset fills in a default if unset, so the Write tag always carries an
        // encoding.
        writer.startTAG("Write").attr("serverCharacterEncoding", getServerCharset());
        writer.end();
        //GZip
        writer.startTAG("GZip").attr("run", isSupportGzip()).end();
        //许可证
        writer.startTAG("Lic").attr("useLock", isLicUseLock()).end();
        //是否使用资源服务器
        writer.startTAG("UseResServer").attr("useResServer", isUseResServer()).end();
        //资源服务器路径
        writer.startTAG("ResServerPath").attr("resServerPath", getResServerPath()).end();
        //ServletMapping
        writer.startTAG("ServletMapping").attr("pattern", getServletMapping()).end();
        //是否把谷歌插件下载到本地
        writer.startTAG("ChromeChart").attr("downLocal", isDownChromeFrameInLocal).end();
        //JbossWebappName
        writer.startTAG("JbossWebappName").attr("name", getJbossWebappName()).end();
        //Hyperlink
        writer.startTAG("Hyperlink").attr("defaultLinkPath", getHyperlinkAddress()).end();
        //SMS
        writer.startTAG("SMS").attr("isSMSOpen", isSMSOpen()).end();

        //bbs的标签
        writeBBS(writer);

        //写入全局属性中可写成xml的对象
        Iterator gavIt = globalAttrMap.values().iterator();
        // Only global attributes that implement XMLWriter are persisted; other values are lost
        // when the file is rewritten.
        while (gavIt.hasNext()) {
            Object obj = gavIt.next();
            if (obj instanceof XMLWriter) {
                ((XMLWriter) obj).writeXML(writer);
            }
        }

        if (emailManager != null) {
            emailManager.writeXML(writer);
        }

        StableXMLUtils.writeParameters(writer, globeParameters);

        //注册信息写入配置文件
        writeRegistConfig(writer);

        writeStyles(writer);

        //session管理的监测时间、死亡时间、是否发送心跳包
        writeSessionManage(writer);

        //灵息打印 pdf flash
        writePrint(writer);

        //用户自定义本地化
        writer.startTAG("CustomLocale");
        embeddedTableData.writeXML(writer);
        writer.end();

        //平台上的设置，错误提示等
        writeSomeOther(writer);

        //用户自定义的其他配置
        writeFlexible(writer);

        writer.end(); //end "ReportServerParameter"
    }

    /**
     * 存储用户BBS设置到配置文件中
     * @param writer 写入用流
     */
    private void writeBBS(XMLPrintWriter writer) {
        writer.startTAG("bbs");
        this.bbsAttr.writeXML(writer);
        writer.end();
    }

    /**
     * 将注册配置写入
     * @param writer xml写入流
     */
    private void writeRegistConfig(XMLPrintWriter writer) {
        this.registConfig.writeXML(writer);
    }

    /**
     * 将自定义的样式写入到配置文件中
     * @param writer xml的输出流
     */
    private void writeStyles(XMLPrintWriter writer) {
        writer.startTAG("Styles");
        Iterator nameIter = getStyleNameIterator();
        while (nameIter.hasNext()) {
            String name = (String) nameIter.next();
            Style tmpStyle = getStyle(name);
            // Null entries stored by putStyle are skipped, so they vanish after a save and reload.
            if (tmpStyle != null) {
                writer.startTAG("SAttr").attr("name", name);
                BaseXMLUtils.writeStyle(writer, tmpStyle);
                writer.end();
            }
        }
        writer.end();
    }


    /**
     * session管理的监测时间、死亡时间、是否发送心跳包
     * @param writer
     */
    private void writeSessionManage(XMLPrintWriter writer) {
        writer.startTAG("SessionInfo").attr("checkTime", getSessionDeadCheckTime()).attr("deadTime", getSessionDeadTime()).attr("heartBeat", isSendHeartBeat()).end();
    }

    /**
     * 写入打印参数,pdf flash applet 导出模板等
     * @param writer xml输出流
     */
    private void writePrint(XMLPrintWriter writer) {
        writer.startTAG("PrintAttrProvider");
        printAttr.writeXML(writer);
        writer.end();
    }

    /**
     * 平台上的设置，错误提示也等其他配置
     * @param writer xml输出流
     */
    private void writeSomeOther(XMLPrintWriter writer) {
        if (platformConnection != null) {
            writer.startTAG("PlatformConnection");
            platformConnection.writeXML(writer);
            writer.end();
        }
        //shortCuts
        writer.startTAG("writeShortCuts").attr("writeShortCuts", isWriteShortCuts()).end();
        //错误提示
        if (StringUtils.isNotEmpty(errorTemplate)) {
            writer.startTAG("ErrorHandler").attr("template", errorTemplate).end();
        }
    }

    /**
     * 用户自定义的其他配置
     * @param writer
     */
    private void writeFlexible(XMLPrintWriter writer) {
        if (flexibleAttr != null) {
            writer.startTAG("Flexible");
            for (Map.Entry<String, java.util.List<String>> flexVal : flexibleAttr.entrySet()) {
                for (String val : flexVal.getValue()) {
                    // Each value is written as its own element named by the key, which is the form
                    // readFlexible expects, so keys must be valid XML tag names.
                    writer.startTAG(flexVal.getKey()).textNode(val).end();
                }
            }
            writer.end();
        }
    }

    /**
     * 获取服务器参数
     *
     * @return 服务器参数
     */
    @Override
    public Parameter[] getGlobal_Parameters() {
        return this.globeParameters;
    }

    /**
     * 设置服务器参数
     *
     * @param globeParameters 服务器参数
     */
    public void setGlobal_Parameters(Parameter[] globeParameters) {
        this.globeParameters = globeParameters;
    }

    /**
     * Servlet Mapping
     *
     * @return pattern
     */
    public String getServletMapping() {
        return ServletMapping;
    }

    /**
     * ServletMapping
     *
     * @param servletMapping servletname
     */
    public void setServletMapping(String servletMapping) {
        this.ServletMapping = servletMapping;
    }

    /**
     * 设置错误提示页面
     *
     * @param temp 错误页面
     */
    public void setErrorTemplate(String temp) {
        errorTemplate = temp;
    }

    /**
     * 获取错误提示页面
     *
     * @return 提示页面
     */
    public String getErrorTemplate() {
        return errorTemplate;
    }

    /**
     * 是否把谷歌插件下载到本地
     *
     * @param isDownChromeFrameInLocal 是否下载到本地
     */
    public void setDownChromeFrameInLocal(boolean isDownChromeFrameInLocal) {
        this.isDownChromeFrameInLocal = isDownChromeFrameInLocal;
    }

    /**
     * 是否把谷歌插件下载到本地
     *
     * @return 是否下载到本地
     */
    public boolean isDownChromeFrameInLocal() {
        return isDownChromeFrameInLocal;
    }

    /**
     * 是否设置为源码获取
     */
    @Override
    public void setIncludeString(boolean isIncludeString) {
        this.isIncludeString = isIncludeString;
    }

    /**
     * 获取是否设置为源码获取
     */
    @Override
    public boolean isIncludeString() {
        return isIncludeString;
    }

    /**
     * 获取flash安装路径
     *
     * @return 安装flash的链接
     */
    public String getFlashInstallPath(Repository repo) {
        // Pure delegation; a null repo throws.
        return repo.getBrowser().getFlashPlayerInstallerURL();
    }

    /**
     * 写自己的流配置文件
     *
     * @return 是否写入成功
     * @throws Exception 抛出异常
     */
    @Override
    public boolean writeResource() throws Exception {
        // Writes whatever getProviderInstance returns, which may differ from this object after a
        // reload or a cluster sync.
        return FRContext.getCurrentEnv().writeResource(getProviderInstance());
    }

    /**
     * 重置并重新加载配置
     */
    public static void reinit() {
        // Clears then immediately reloads, so callers see the file state right after this returns.
        envChanged();
        getProviderInstance();
    }

    @Override
    public <V> void setAttribute(Key<V> key, V value) {
        if (LoginTypeKey.LOGIN_TYPE_BBS.equals(key)) {
            // Only the BBS login type key is handled; other keys are ignored on set and return
            // null on get.
            this.bbsAttr.setLoginType(BBSLoginType.get((String) value));
        }
    }

    @Override
    public <V> V getAttribute(Key<V> key) {
        if (LoginTypeKey.LOGIN_TYPE_BBS.equals(key)) {
            // Returns the login type's string form, the same form setAttribute accepts through
            // BBSLoginType.get.
            return (V) this.bbsAttr.getLoginType().getType();
        }
        return null;
    }
}
