/*
 * Serves the ec_export operation, which exports one element-case widget of a form session as an
 * Excel download. dealWithExport finds the form session and sets cache and attachment headers from
 * a derived file name. doExport then clones the shown form, resizes it with paper-size and
 * parameter-display values from the request, and streams the widget's page set to the response.
 * Export errors are logged and passed to the error handler. Afterwards a memory alarm check runs
 * and the session's genpdfprint attribute is set to false.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportECService extends NoOPService  {
    @Override
    public String actionOP() {
        return "ec_export";
    }
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        dealWithExport(req, res, sessionID, false);
    }

    public void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean isMarked) throws Exception {
		// A null session ID falls back to the one in the request. An unknown session ends the
		// request without writing anything.
		if (sessionID == null) {
			sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
		}
		FormSessionIDInfor sessionIDInfor = (FormSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
		if (null == sessionIDInfor) {
			return;
		}
		NetworkHelper.setCacheSettings(res);
		String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
		// 先设置MIME，在doExport中不会重复设置
		String fileName = this.getfileName(req, sessionIDInfor, widgetName);
		this.setContent(req, res, fileName);
		this.doExport(req, res, sessionIDInfor, widgetName);
        // 内存达到告警条件时中断
        MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
		sessionIDInfor.setAttribute("genpdfprint", Boolean.FALSE);
    }

    private void setContent(HttpServletRequest request, HttpServletResponse response, String fileName) {
        // Both branches send application/x-excel and differ only in the extension header and file
        // suffix. xlsx is chosen when POI is supported and isExcel2003 is not set.
        if (ExcelUtils.checkThirdJarSupportPOI() && !WebUtils.getHTTPRequestBoolParameter(request, "isExcel2003")) {
            response.setContentType("application/x-excel");
            response.setHeader("extension", "xlsx");
            response.setHeader("Content-disposition", "attachment; filename=" + fileName + ".xlsx");
        } else {
            response.setContentType("application/x-excel");
            response.setHeader("extension", "xls");
            response.setHeader("Content-disposition", "attachment; filename=" + fileName + ".xls");
        }
    }

    private String getfileName(HttpServletRequest req, SessionIDInfor sessionIDInfor, String widgetName) throws Exception {
        String fileName = NetworkHelper.getHTTPRequestFileNameParameter(req);
        if (fileName == null) {
            fileName = (String) sessionIDInfor.getParameterValue("__filename__");
        }
        if (fileName == null) {
            fileName = sessionIDInfor.getWebTitle().replaceAll("\\s", "_").replaceAll(",", "_");
        }
        // The widget name is appended before encoding. For example, title "Sales Report" with
        // widget report0 gives "Sales_Report_report0".
        fileName += "_" + widgetName;
        return Browser.resolve(req).getEncodedFileName4Download(fileName);
    }

    public void doExport(HttpServletRequest req, HttpServletResponse res, FormSessionIDInfor sessionIDInfor, String widgetName) throws Exception {
        // Resizing and widget lookup work on this clone, not on the form object the session holds.
        Form form = (Form)sessionIDInfor.getForm2Show().clone();
		Map params = sessionIDInfor.getParameterMap4Execute();
		params.put("__FIT__", true);
		params.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT")); //纸张高度
		params.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH")); //纸张宽度
		params.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA")); //显示查询框
		
        // The fit flag, paper size and show-parameter values are put first so they are in the map
        // passed to resizeFormElems.
        form.resizeFormElems(params);
		Widget w = form.getWidgetByName(widgetName);
		OutputStream out = res.getOutputStream();
		// Export failures are logged and sent to the error handler on this same response instead
		// of being thrown. The stream is then flushed and closed, and any IOException there is
		// ignored.
		try {
			doElementCase(out, req, form, w, widgetName, sessionIDInfor, getRecordType(req));
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			ErrorHandlerHelper.getErrorHandler().error(req, res, e);
		}
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
		}
    }

	private DeclareRecordType getRecordType(HttpServletRequest req) {
		// Only format=excel yields a record type: extype "simple" gives
		// EXPORT_TYPE_EXCEL_ORIGINAL, and any other extype gives EXPORT_TYPE_EXCEL_PAGE. Other
		// formats give null.
		if (ComparatorUtils.equalsIgnoreCase("excel", WebUtils.getHTTPRequestParameter(req, "format"))) {
			if (ComparatorUtils.equalsIgnoreCase("simple", WebUtils.getHTTPRequestParameter(req, "extype"))) {
				return DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
			} else {
				return DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
			}
		}
		
		return null;
	}


	private void doElementCase(OutputStream out, HttpServletRequest req, Form form, Widget widget, String widgetName, FormSessionIDInfor sessionIDInfor, DeclareRecordType recordType) {	    	
		// A widget that is not an element-case editor, or is hidden, writes nothing to the stream,
		// although the headers were already set.
		if(!widget.acceptType(ElementCaseEditor.class)){
			return;
		}
	    
		if(!widget.isVisible()){
			return;
		}				
								
		// Locking the session serialises exports that share it, since the request's parameters are
		// applied to the session and its cached result is read inside this block.
		synchronized (sessionIDInfor) {
			
		    final FormElementCaseProvider fec = ((ElementCaseEditor)widget).getElementCase();
		    fec.setName(widgetName);
		    fec.setTabledataSource(form);
		    
	    	sessionIDInfor.applySessionIDInforParameters(req);
	    	final Map parameters = sessionIDInfor.getParameterMap4Execute();
	    	FormElementCaseResultProvider rs = sessionIDInfor.getElementCaseResult(widgetName);
	    	final PageSetProvider set;
	    	// A result cached in the session under this widget name is reused to build the page
	    	// set. Without one, a new page set is generated from the session's execute parameters.
	    	if (rs == null) {
	    		set = fec.generateNewPageSet(parameters, sessionIDInfor);
	    	} else {
	    		set = fec.generateCachedPageset(rs);
	    	}
	    	try {	    		
	            // The creater always returns the page set built above, and rs passed alongside it
	            // may be null.
	            fec.export(out,rs, new PageSetCreater() {

	                @Override
                    public PageSetProvider createPageSet() {
	                	return set;
                    }}, req, sessionIDInfor, recordType);
            } catch (Exception e) {
                // Checked exceptions are wrapped so they reach doExport's catch, which logs them
                // and reports them through the error handler.
                throw new RuntimeException(e);
            }
		}
	}
}
