/*
 * Handles the "change_page_setup" command by rebuilding the paper setting of one shown report from
 * request parameters. actionCMD looks up the session, fetches a paper-setting object, and lets
 * applyPaperSettings fill in the orientation and paper size. It then adds margins and attaches the
 * object to the report's settings. Paper and margin numbers count as millimetres when the context
 * locale equals Locale.CHINA and as inches otherwise. The print-preview page set is cleared before
 * the new setting is stored.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面设置动作 
 *
 */
public class ChangePageSetupAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "change_page_setup";
	}

	/**
	 * 处理页面设置
	 * @param req			请求
	 * @param res			响应
	 * @param sessionID		sessionID
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		// A null lookup means the session has expired; the error handler writes a time-out message
		// and nothing is changed.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);

		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		Locale locale = FRContext.getLocale();

		// Integer.parseInt throws NumberFormatException when "reportIndex" is not numeric, and
		// that exception leaves actionCMD.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));

		// The object comes from StableFactory under the mark "PaperSetting" and is filled in step
		// by step before it is attached to the report settings.
		PaperSettingProvider ps = (PaperSettingProvider) StableFactory.getMarkedInstanceObjectFromClass("PaperSetting",PaperSettingProvider.class);

		// 处理纸张设置
		applyPaperSettings(req,res,sessionID,ps);

		// 处理页边距
		float topMargin = Float.valueOf(WebUtils.getHTTPRequestParameter(req,
				"margin_top")).floatValue();
		// Each margin parameter must parse as a float, or Float.valueOf throws; the values are
		// used as given, with no range check.
		float leftMargin = Float.valueOf(WebUtils.getHTTPRequestParameter(req,
				"margin_left")).floatValue();
		float bottomMargin = Float.valueOf(WebUtils.getHTTPRequestParameter(
				req, "margin_bottom")).floatValue();
		float rightMargin = Float.valueOf(WebUtils.getHTTPRequestParameter(req,
				"margin_right")).floatValue();

		Margin margin = new Margin();

		// The same number means different sizes by locale: a margin of 20 becomes 20 mm under
		// Locale.CHINA and 20 inches otherwise.
		if(ComparatorUtils.equals(Locale.CHINA, locale)){
			margin.setTop(new MM(topMargin));
			margin.setLeft(new MM(leftMargin));
			margin.setBottom(new MM(bottomMargin));
			margin.setRight(new MM(rightMargin));
		} else {
			margin.setTop(new INCH(topMargin));
			margin.setLeft(new INCH(leftMargin));
			margin.setBottom(new INCH(bottomMargin));
			margin.setRight(new INCH(rightMargin));
		}

		ps.setMargin(margin);

		// The report settings may be null or the shared ReportSettings.DEFAULTSETTINGS instance.
		// In both cases a new ReportSettings is created and stored on the report, so the paper
		// setting does not land in the shared default.
		ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
		ReportSettingsProvider settings = report.getReportSettings();
		if(settings == null || settings == ReportSettings.DEFAULTSETTINGS){
			settings = new ReportSettings();
			report.setReportSettings(settings);
		}
		 ///这里不保存到缓存中，但是我们要清空打印缓存
        sessionIDInfor.clearPrintPreviewPageSet();
		settings.setPaperSetting(ps);
	}
	
	/**
	 * Only the exact value "true" for "portrait" selects orientation 0; any other value gives 1. A
	 * predefined size is looked up by name, and a custom size is read from user_width and
	 * user_height. The res and sessionID arguments are not read here.
	 */
	private void applyPaperSettings(HttpServletRequest req, HttpServletResponse res,
			String sessionID, PaperSettingProvider ps){
		Locale locale = FRContext.getLocale();

		boolean isPortrait = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,
				"portrait"), "true");

		// 0 为纵向，1 为横向
		ps.setOrientation(isPortrait ? 0
					: 1);

		boolean isPredefined = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req,
				"predefined"), "true");
		if (isPredefined) {
			String paperSize = WebUtils.getHTTPRequestParameter(req, "paperSize");
			// The paper-size table is scanned in order; the first row whose first element equals
			// the requested name supplies the PaperSize in its second element, and the method
			// returns at once.
			for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
				Object[] name_size = ReportConstants.PaperSizeNameSizeArray[i];
				if (ComparatorUtils.equals(paperSize, name_size[0])) {
					ps.setPaperSize((PaperSize)name_size[1]);
					return;
				}
			}
			
			// When no name matches, the paper size keeps whatever value the provider already had,
			// and the custom width and height are not consulted.
			return;
		} 

		float width = Float.valueOf(WebUtils.getHTTPRequestParameter(req,
				"user_width")).floatValue();
		float height = Float.valueOf(WebUtils
				.getHTTPRequestParameter(req, "user_height"))
				.floatValue();
		
		// Both dimensions use the same locale rule as the margins, so width 210 is 210 mm under
		// Locale.CHINA and 210 inches elsewhere.
		PaperSize size=new PaperSize();
		if(ComparatorUtils.equals(Locale.CHINA, locale)){
			size.setWidth(new MM(width));
			size.setHeight(new MM(height));
		}else{
			size.setWidth(new INCH(width));
			size.setHeight(new INCH(height));
		}
		
		ps.setPaperSize(size);
	}
}
