/*
 * Handles "form_getsource" for a live session. It returns either the data of requested form
 * widgets or the JSON config of one chart in the form. actionCMD resolves the session, reporting a
 * timeout through the error handler when it is missing. For form sessions it applies the request
 * parameters, then prints getFormSourceJson's result. getFormSourceJson builds a calculator from
 * the request parameters, table data and the session's table data source, and may create a data
 * source pool through a plugin. It then dispatches on "__widgetname__" first and
 * "__chartsourcename__" second; with neither it returns an empty object.
 */
package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableDataNameSpace;
import com.fr.data.NetworkHelper;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.general.FRLogManager;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.DataModelFillProcessor;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
@ 后台获取表单控件的数据, 
@ 也包括表单中某一个指定图表的JSON配置信息
*/
public class FormGetSourceAction extends ActionNoSessionCMD {
	
	private static final int DEFAULT_WIDTH = 100;
	private static final int DEFAULT_HEIGHT = 100;

	@Override
	public String getCMD() {
		return "form_getsource";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID
					+ "\" time out.");
			return;
		}
		
		FRLogManager.setSession(sessionIDInfor);

        if(sessionIDInfor instanceof FormSessionIDInfor) {
            Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
            // The widget selector is removed so it is not applied to the form session as an
            // ordinary parameter.
            parameterMap.remove("__widgetname__");
            FormSessionIDInfor fIDInfor = (FormSessionIDInfor)sessionIDInfor;
            fIDInfor.applySessionIDInforParameters(parameterMap);
        }
		JSONObject jo = getFormSourceJson(req, sessionIDInfor, sessionID);

		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(jo);
		pw.flush();
		pw.close();
	}

	private JSONObject getFormSourceJson(HttpServletRequest req, SessionIDInfor sessionIDInfor, String sessionID) throws Exception {
		// The session must be a WidgetSessionIDInfor holding a Form, or these casts throw.
		Form form = (Form) ((WidgetSessionIDInfor)sessionIDInfor).getForm();
		Calculator c = createCalculator(req, sessionIDInfor);

		DataSourcePoolProcessor p = (DataSourcePoolProcessor) ExtraClassManager.getInstance().getSingle("DataSourcePoolProcessor");
		DataModelFillProcessor p1 = (DataModelFillProcessor) ExtraClassManager.getInstance().getSingle("DataModelFillProcessor");
		// The data source pool is built only when a DataSourcePoolProcessor plugin is registered
		// and no DataModelFillProcessor is. Before the pool is built, the request is stored on the
		// session under "req".
		boolean supportFormCacheData = (p != null && p1 == null);
		if(supportFormCacheData) {
			sessionIDInfor.setAttribute("req", req);
			p.createDataSourcePool(new ObjectHolder(c), null);
		}

		// 获得指定控件的节点配置信息
		String widgetName = WebUtils.getHTTPRequestParameter(req, "__widgetname__");
		// 获得指定图表的JSON配置信息
		String chartSourceName = WebUtils.getHTTPRequestParameter(req, "__chartsourcename__");

		// A widget request wins when both names are present, so the chart branch runs only without
		// "__widgetname__".
		if (StringUtils.isNotEmpty(widgetName)) {
			return buildWidgetData(req, form, widgetName, c);
		}

		if (StringUtils.isNotEmpty(chartSourceName)) {
			// The session's namespace is pushed only for charts, so chart formulas can also
			// resolve session values.
			c.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
			return buildChartConfig(form, chartSourceName, req, sessionIDInfor, c);
		}
		return new JSONObject();
	}


    private Calculator createCalculator(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        // A fresh calculator is built for every request, so namespaces pushed in one request do
        // not leak into another.
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
        c.pushNameSpace(TableDataNameSpace.getInstance());
        c.setAttribute(TableDataSource.KEY, sessionIDInfor.getTableDataSource());
        return c;
    }

	private JSONObject buildChartConfig(Form form, String chartSourceName, HttpServletRequest req, SessionIDInfor sessionIDInfor, Calculator c)
			throws Exception {
		Widget chartEditor = form.getWidgetByName(chartSourceName);
		// The size defaults to 100 by 100 unless "__chartsize__" parses as JSON with integer width
		// and height. Each value is kept as far as parsing got, so {"width":300} gives 300 by 100.
		int width = 100;
		int height = 100;
		
		try {
			JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "__chartsize__"));
			width = jo.getInt("width");
			height = jo.getInt("height");
		} catch (Exception e) {
			
		}		
		RepositoryDeal repositoryDeal = new RepositoryDeal(req, sessionIDInfor, 96);
		// The widget found under chartSourceName must be a BaseChartEditor for this cast to
		// succeed.
		return ((BaseChartEditor)chartEditor).createJSONConfig2Show(width, height,  repositoryDeal, c);
	}

	private JSONObject buildWidgetData(HttpServletRequest req, Form form, String widgetName, Calculator c) throws Exception {
		// When "__isContent__" is true, the widget name is one plain name. Otherwise it is parsed
		// as JSON array text such as ["a","b"] naming several widgets.
		if(NetworkHelper.getHTTPRequestBoolParameter(req, "__isContent__")) {
			Widget w = form.getWidgetByName(widgetName);
			return FormConfig.getInstance().dealWithWidgetData(req, w, c);
		}

		JSONArray widgetJSONArray = new JSONArray(widgetName);
		return FormConfig.getInstance().dealWithWidgetData(req, form, widgetJSONArray, c);
	}

}
