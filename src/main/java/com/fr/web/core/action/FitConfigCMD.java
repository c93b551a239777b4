/*
 * Computes a form for fit-to-screen display and returns its content as JSON. Under a lock on the
 * session it builds the parameter map, takes an uncomputed clone of the shown form and executes
 * the element cases on the original. It renders JSON from the original, copies each chart's
 * computed font scale onto the clone and makes the clone the shown form. Each request thus starts
 * again from an uncomputed form.
 */
package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FitConfigCMD extends ActionNoSessionCMD{
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
		FormSessionIDInfor fsi = (FormSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionIDInfor);
		// An expired or unknown session is reported through the error handler and nothing else is
		// written.
		if (fsi == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionIDInfor + "\" time out.");
			return;
		}
		// Locking on the session object keeps two requests for the same session from computing and
		// swapping the form at the same time.
		synchronized (fsi) {
			PrintWriter writer = WebUtils.createPrintWriter(res);

			RepositoryDeal dealWith = new RepositoryDeal(req, fsi, 96);
			Form ff = fsi.getForm2Show();
			Calculator calculator = Calculator.createCalculator();
			Map paraMap = fsi.updatePara();
			// These flags and the paper size below travel in the same map that element-case
			// execution receives.
			paraMap.put("__FIT__", true);
			paraMap.put("_SHOWPARA",WebUtils.getHTTPRequestBoolParameter(req,"_SHOWPARA"));
			paraMap.put("_SHOWPARATEMPLATE",WebUtils.getHTTPRequestParameter(req,"_SHOWPARATEMPLATE"));
			calculator.pushNameSpace(ParameterMapNameSpace.create(paraMap));
            calculator.setAttribute(TableDataSource.KEY, ff);
            paraMap.putAll(ff.getWidgetDefaultValueMap(paraMap, dealWith));
			
			fsi.clearResultElementCase();
			//Clone一份未计算的表单，计算完成后替换当前表单
			Form copy = (Form) ff.clone();
			paraMap.put("_PAPERWIDTH",WebUtils.getHTTPRequestParameter(req,"_PAPERWIDTH"));
			paraMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req,"_PAPERHEIGHT"));
			//计算
			ff.executeElementCases(fsi, paraMap);
			//JSON的生成器，生成格式为JSONObject
			JSONObject json = ff.createContentJSONConfig(dealWith, calculator);
			
			//把计算后图表的字体缩放同步到副本
			syncFontScale(ff, copy);
			fsi.setForm2Show(copy);
			
			writer.print(json);
			writer.flush();
			writer.close();
		}
	}

	//同步字体缩放
	private void syncFontScale(Form formSource, final Form formTarget) {
		 // Visits every BaseChartEditor, including those on all cards, and looks up the widget of
		 // the same name in the target. The clone is expected to hold one for each.
		 Form.traversalWidget(formSource.getContainer(), new WidgetGatherAdapter(){
			@Override
			public boolean dealWithAllCards(){
				return true;
			}
			
			@Override
			public void dealWith(Widget widget) {
				String widgetName = widget.getWidgetName();
				BaseChartEditor chartEditorSrc = (BaseChartEditor)widget;
				//因为根据clone，肯定有的~~~~~
				BaseChartEditor chartEditorTar = (BaseChartEditor)formTarget.getWidgetByName(widgetName);
				
				double fontScale = chartEditorSrc.getChartCollection().getFontScale();
				chartEditorTar.getChartCollection().setFontScale(fontScale);
			}
		}, BaseChartEditor.class);
	}

	@Override
	public String getCMD() {
		return "fit_config";
	}
}
