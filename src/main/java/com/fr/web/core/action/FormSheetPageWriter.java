/*
 * Renders the first report of a session as a complete HTML form page. A sheet page is built
 * through StableFactory and drawn cell by cell with FormCellWriter into a div, which may be
 * wrapped in a center tag and is followed by a named form tag. The page is written in a fixed
 * order: the shared template head, then the tag, then closing body and html tags.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.page.ReportPageProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * html sheet 页面writer
 * 
 */
public class FormSheetPageWriter {


	/**
	 * 写表单的平台sheet
	 * 
	 * @param sessionIDInfor sessionIDInfor 用以把页面的对象绑住
	 * @param request 请求
	 * @param response 响应
	 * @param param 参数
	 * @throws Exception 不可预料异常
	 */
	public static void writeSheetPage(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest request, HttpServletResponse response, Map param) throws Exception {
		
		// Only report 0 is rendered; the same index feeds the cell writer and the form name.
		int reportIndex = 0;
		ResultReport report = sessionIDInfor.getReport2Show(reportIndex);
		
		// The map is keyed by argument position: "0" gives ResultReport as the declared type of
		// the single report passed in the object array.
		HashMap<String, Class> clsMap = new HashMap<String, Class>();
		clsMap.put("0", ResultReport.class);
		
		ReportPageProvider sheetPage = (ReportPageProvider) StableFactory.getMarkedInstanceObjectFromClass("SheetPage", 
														   new Object[]{report}, clsMap, ReportPageProvider.class);
		
		// The frozen cell stays null when the settings or their write-frozen ColumnRow are
		// missing, and that null goes to the outlet unchanged.
		ColumnRow frozenColumnRow = null;
		if (report.getReportSettings() != null 
				&& report.getReportSettings().getWriteFrozenColumnRow() != null) {
			frozenColumnRow = report.getReportSettings().getWriteFrozenColumnRow();
		}

		// 首先拼出来整个的表格
		
		Tag tag = new Tag("div").cls("formContentDIV");
		
		// The repository is created with resolution 96, which is the same value used for web pages
		// in ReportPageHtmlWriter.
		Repository repo = new ReportRepositoryDeal(request, sessionIDInfor, 96);

		HTMLOutlet htmlOutlet = new HTMLOutlet(sheetPage,
				new FormCellWriter(repo, reportIndex, sheetPage.getReportSettings()),
				repo);
		
		htmlOutlet.setFrozenColumnRow(frozenColumnRow);
		htmlOutlet.setShowHeaderAndFooter(true);
		htmlOutlet.out(tag);
		
		//center
		if (repo.getBrowser().shouldWrapCenter()) {
			// After wrapping, the variable points to the center tag, so the form tag below is
			// added to the wrapper and not to the content div.
			tag = new Tag("center").sub(tag);
		}
		tag.sub(new Tag("form").attr("name", "form" + "-" +sessionIDInfor.getReportName(reportIndex))
					.cls("form-submit"));

		// common template
		PrintWriter writer = WebUtils.createPrintWriter(response);
		// The template is written first and the tag after it, then body and html are closed by
		// hand, so the template must leave both open.
		TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, param);
		
		tag.writeHtml(writer);
		
		writer.println("</body>");
		writer.println("</html>");

		writer.flush();
		writer.close();
	}
}
