/*
 * Session state for one form view: it lazily loads the Form from bookPath, keeps the execution
 * parameter map, and caches element-case results keyed by upper-cased widget name. Formula
 * evaluation calls resolveVariable, which returns the current authentication for the current-role
 * constant and the path for "__reportlet__". For block interval literals it finds the named
 * ElementCaseEditor and delegates to its element case. Form loading is guarded by the instance
 * lock, while parameters and the result cache are guarded by the sessionID object. clearPageSet
 * drops the form and every result, so the next access rereads the file.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.data.TableDataSource;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.page.ResultReportProvider;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.privilege.Authentication;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormSessionIDInfor extends WidgetSessionIDInfor {
	
	private static final long serialVersionUID = -4118782575551871808L;
    
	private Form form2Show;

    private Authentication currentAuthentication;
    

    /**
     * Created lazily by getMap and reset to null by clearResultElementCase, so code that reads the
     * field directly must allow for null.
     */
    private ConcurrentHashMap<String, FormElementCaseResultProvider> resultMap;

    public FormSessionIDInfor(String remoteAddress, Form form2Show, String reportPath, Map<String, Object> param_dft, Authentication auth) {
        this(remoteAddress, form2Show, reportPath, param_dft, auth, null);
    }

    public FormSessionIDInfor(String remoteAddress, Form form2Show, String reportPath, Map<String, Object> param_dft, Authentication auth, String browser){
        this.remoteAddress = remoteAddress;
        this.form2Show = form2Show;
        this.bookPath = reportPath;
        this.browser = browser;
        // 经过下面这步, 就把父亲节点的parameterMap复制了一下, 节点释放时, 不会有任何缓存.
        this.parameterMap4Execute = CalculatorMap.create(param_dft);

        this.currentAuthentication = auth;

        //让sessionIdInfor有存活期限.
        updateTime();
    }


    /**
     * Sets no authentication, so the current-role variable resolves to null for sessions built
     * this way.
     */
    public FormSessionIDInfor(Form form2Show, String reportPath, Map<String, Object> param_dft) {
        this.form2Show = form2Show;
        this.bookPath = reportPath;
        // 经过下面这步, 就把父亲节点的parameterMap复制了一下, 节点释放时, 不会有任何缓存.
        this.parameterMap4Execute = CalculatorMap.create(param_dft);

        //让sessionIdInfor有存活期限.
        updateTime();
    }
    

    /**
     * Reads the form on first use. A read failure is logged and null is returned, and the next
     * call tries again.
     */
    public Form getForm2Show() {
        synchronized (this) {
            if (form2Show == null) {
                try {
                    form2Show = FormIO.readForm(FRContext.getCurrentEnv(), bookPath);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage());
                }
            }
            return form2Show;
        }
    }

    public void setForm2Show(Form form2Show) {
        synchronized (this) {
            this.form2Show = form2Show;
        }
    }

    /**
     * Unlike getForm2Show, this always rereads from disk and discards any cached form; on failure
     * it returns null.
     */
    public Form reloadForm2Show() {
        synchronized (this) {
            form2Show = null;

            try {
                form2Show = FormIO.readForm(FRContext.getCurrentEnv(), bookPath);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            return form2Show;
        }
    }
    
    /**
     * 返回表单
     * @return 表单
     */
    public TableDataSource getTableDataSource() {
        return getForm2Show();
    }
    
    /**
     * 获取表单名字
     * @return 名字
     */
    public String getWebTitle() {
        // A WEBTITLE parameter overrides the title on every call. Otherwise a title already set is
        // kept, or it falls back to the file name without its last extension: "sales/report.frm"
        // becomes "report".
        if (parameterMap4Execute.get("WEBTITLE") != null){
            Object o = parameterMap4Execute.get("WEBTITLE");
            webTitle = o.toString();
        }
        if(webTitle ==null && StringUtils.isNotBlank(bookPath)){
            File file = new File(bookPath);
            String name = file.getName();
            int index = -1;
            if ((index = name.lastIndexOf('.'))!=-1) {
                name = name.substring(0, index);
            }
            webTitle = name;
        }
        return webTitle;
    }
    
    /**
     * Rereads the form unconditionally; if the read fails, form2Show keeps its previous value.
     */
    public void updateTableDataSource() {
        try {
            form2Show = FormIO.readForm(FRContext.getCurrentEnv(), bookPath);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
    }
    
    /**
     * 释放表单相关环境
     */
    public void release() {
        // The form and cached results are dropped before the parent release.
        clearPageSet();
        super.release();

        FRLogManager.releaseSession();
        
        // Clears the namespace saved for the current thread.
        Calculator.putThreadSavedNameSpace(null);
    }
    
    /**
     * 按请求参数widgetname查找表单中的控件
     * @param request 请求
     * @param response 响应
     * @return widget
     * @throws Exception
     */
    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String widgetName = WebUtils.getHTTPRequestParameter(request, "widgetname");
        return this.getForm2Show().getWidgetByName(widgetName);
    }
    
    /**
     * Any variable other than the three cases below resolves to null.
     */
    protected Object resolveVariable(Object var, CalculatorProvider calculator) {
        
        if (var == PrivilegeConstants.ROLE.CUR_ROLE) {
            
            return currentAuthentication;
        }
        
        if (ComparatorUtils.equals(var, "__reportlet__")) {

            return bookPath;
        }
        
        if (var instanceof BlockIntervalLiteral) {
            
            return resolveBlockInterval(var, calculator);
        }
        
        return null;
    }

    
    private Object resolveBlockInterval(Object var, CalculatorProvider cal) {
        
        BlockIntervalLiteral il = (BlockIntervalLiteral) var;
        Atom euxp = il.getBlockAtom();
        String name = il.getBlockName();
        
        // A leading "$" is not part of the widget name, so "$report0" looks up widget "report0".
        if (name.startsWith("$")) {
            
            name = name.substring(1);
        }
        
        // The cast requires the named widget to be an ElementCaseEditor; any other widget type
        // throws ClassCastException.
        FormElementCaseProvider elementCase = ((ElementCaseEditor)this.getForm2Show().getWidgetByName(name)).getElementCase();
        elementCase.setName(name);
        
        // An atom ending in "Dir" asks for an expand attribute with every "Dir" removed, so
        // "A1Dir" passes "A1". Otherwise the atom's cell range is resolved in the element case.
        if (euxp.toString().endsWith("Dir")) {
            
            return elementCase.resolveExpandAttr(this, euxp.toString().replaceAll("Dir", ""));
        }        
        
        return elementCase.resolveVariable(this, euxp.toColumnRowRange(), cal);
    }

    
    public String getDurationPrefix() {
        String webTitle = null;
        if (bookPath!=null){
            // Uses the last path segment with its extension: "dir/sales.frm" gives "sales.frm",
            // unlike getWebTitle, which strips the extension.
            String[] reportPathArray = bookPath.split("/");
            webTitle = reportPathArray[reportPathArray.length - 1];//以报表名称为统计表名
        } else {
            webTitle = getWebTitle();//以webtitle
        }
        return webTitle;//统计表名称
    }

    @Override
    public IOFile getForm() {
        return getForm2Show();
    }

    @Override
    public IOFile getIOFile(boolean isTemplate) {
        // Template requests force a reload from disk, while other requests reuse the cached form.
        return isTemplate ? reloadForm2Show() : getForm2Show();
    }

    @Override
    public void applySessionIDInforParameters(HttpServletRequest req) {
        applySessionIDInforParameters(WebUtils.parameters4SessionIDInfor(req));
    }

    public void applySessionIDInforParameters (Map<String, Object> parasMap){

        // Locks on sessionID, so it must be set first; synchronizing on null throws
        // NullPointerException.
        synchronized (sessionID) {
            if (this.parameterMap4Execute == null) {
                //防止控件exception,最差也只当作没保存过参数呗
                this.parameterMap4Execute = CalculatorMap.createEmptyMap();
            }
            // 这样当前页第二次刷新进去逻辑就会保证参数的最新值都是新传的参数.
            this.parameterMap4Execute.putAll(parasMap);
        }
    }

    /**
     * 清空页面数据
     */
    public void clearPageSet() {
        synchronized (sessionID) {
            // Nulling the form makes the next getForm2Show read the file again.
            this.form2Show = null;
            // 清空缓存
            clearResultElementCase();
            ChartWebSource.clear(getSessionID());
        }
    }

    //清空指定组件的结果
    public void clearResultElementCase(String name) {
        synchronized (sessionID) {
            if (this.resultMap != null){
                // Keys are upper-cased, so lookups ignore case.
                resultMap.remove(name.toUpperCase());
            }
        }
    }

    //清空所有结果
    public void clearResultElementCase() {
        synchronized (sessionID) {
            if (this.resultMap != null) {
                this.resultMap.clear();
                // The map is set to null so that getMap builds a fresh one on next use.
                resultMap = null;
            }
        }
    }

    private ConcurrentHashMap<String, FormElementCaseResultProvider> getMap() {
        // This lazy creation locks on sessionID, the same lock used when the results are cleared.
        synchronized (sessionID) {
            if (resultMap == null) {
                resultMap = new ConcurrentHashMap<String, FormElementCaseResultProvider>();
            }
            return resultMap;
        }
    }

    public FormElementCaseResultProvider getElementCaseResult(String name) {
        if (name ==null) {
            return null;
        }
        // A null name returns null before the map is touched; otherwise the map is created if
        // absent.
        Object thisObject = getMap().get(name.toUpperCase());
        return (FormElementCaseResultProvider) (thisObject);
    }

    public void putElementCaseResult(String name, FormElementCaseResultProvider result) {
        if (name ==null) {
            return;
        }

        getMap().put(name.toUpperCase(), result);
    }

    public Map<String, Object> updatePara() {
        // Returns a copy, so callers can change it without altering the session parameters.
        return new HashMap<String, Object>(this.parameterMap4Execute);
    }

    public void handleUnregister() {
    	// Always throws, signalling that the form feature is not registered.
    	throw new RegistEditionException(VT4FR.Form);
    }

    /**
     * 为表单加载所准备的
     *
     * @return map
     */
    public Map getParameterMap() {
        return dealWithParameters(getParameterMap4Execute());
    }

    /**
     * 返回指定名字的属性标记
     * @param jteName 标记名
     * @return 标记
     */
    @Override
    public IOFileAttrMark getIOFileAttrMark(String jteName) {
        if (this.getForm2Show() != null) {
            return getForm2Show().getAttrMark(jteName);
        }
        return null;
    }

    private Map dealWithParameters(Map map) {
        // Reads the field rather than getForm2Show, so a form not yet loaded contributes no
        // parameters.
        Parameter ps[] = form2Show == null ? null : form2Show.getParameters();

        CalculatorMap mcl = null;
        if (map == null) {
            if (ps == null || ps.length == 0) { // do not has parameter
                // No passed map and no form parameters yield the shared immutable empty map.
                return Collections.EMPTY_MAP;
            }
            mcl = CalculatorMap.create(ps);
        } else {
            if (ps != null && ps.length != 0) {
                mcl = CalculatorMap.create(ps);
            } else {
                mcl = new CalculatorMap();
            }
            // The passed values are laid over the map built from the form parameters, so for equal
            // keys the passed value wins.
            mcl.putAll(map);
        }
        return mcl;
    }

    // 统计所有报表块结果的单元格数
    public long getBECount() {
        long elesCount = 0L;
        if (resultMap != null){
            for (FormElementCaseResultProvider result : resultMap.values()){
                if (result instanceof ResultReportProvider){
                    ResultReportProvider temp = (ResultReportProvider)result;
                    // Only ResultReportProvider results count, each adding columns times rows; for
                    // example, 10 columns by 200 rows adds 2000.
                    elesCount = elesCount +  (long)(temp.getColumnCount() * temp.getRowCount());
                }
            }
        }
        return elesCount;
    }
}
