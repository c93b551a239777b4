/*
 * Turns one report page of a session into an HTML fragment through a single shared instance.
 * writePage gets the session and page from ReportPageHelper and derives a 96-resolution copy.
 * writeHtmlPage then writes the page script, the content tag and a registration or prompt div,
 * logging the time taken. The log write-start it declares is always closed in a finally block.
 * createContentTag sets up the cell writer from browser traits and web attributes, and layoutPage
 * either paints the whole page as a background image or emits its cells through HTMLOutlet.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.ExportRegInfoProcessor;
import com.fr.report.fun.ReportHeavyTDProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表页向HTML页面写操作类
 * 
 * 
 */
public class ReportPageHtmlWriter extends ReportPageHelper {
	/**
	 * 只允许一个静态对象
	 */
	private static ReportPageHtmlWriter instance = new ReportPageHtmlWriter();
	private static final int defaultWidth = 440;
	private static final int defaultHeight = 400;
	
	/**
	 * 构造函数
	 */
	protected ReportPageHtmlWriter() {
	}

	/**
	 * The instance is created when the class loads and is returned on every call.
	 */
	public static ReportPageHtmlWriter getInstance() {
		return instance;
	}

	public void writePage(String sessionID, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// getSession and getReportPage are inherited; a null from either ends the call with
		// nothing written to the response.
		ReportSessionIDInfor sessionIDInfor = getSession(sessionID);
		if (sessionIDInfor == null) {
			return;
		}

		ReportPageProvider page = getReportPage(req,sessionIDInfor);

		// warning 这儿用的是96的分辨率写，可能会有问题
		if (page == null) {
			return;
		}
		// The page is copied at resolution 96 before writing, matching the 96 given to each
		// ReportRepositoryDeal built here.
		this.writeHtmlPage(page.deriveResolution(96), sessionIDInfor, req, res);
	}

	/**
	 * write完整HTML.
	 * 
	 * @param page
	 *            写操作页面
	 * @param sessionIDInfor
	 *            sessionInfo
	 * @param res
	 *            输出流
	 */
	private void writeHtmlPage(ReportPageProvider page,
			ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
			HttpServletResponse res) {
		// Declaring the start here is matched by declareWebWriteEnd in the finally block, so the
		// end is recorded even when writing fails.
		FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(),
				sessionIDInfor.getParameterMap4Execute4Consisent(),
				DeclareRecordType.WEB_WRITE_TYPE_PAGE);
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res);

			//写一遍script
			page.writeScriptForWebPage(writer);

			// The timing covers the content tag and the registration div but not the script
			// written before it.
			long startTime = System.currentTimeMillis();

			createContentTag(sessionIDInfor, page, req).writeHtml(writer);

			// A registered ExportRegInfoProcessor replaces the default registration div; without
			// one, SessionDealWith writes it.
			ExportRegInfoProcessor processor = (ExportRegInfoProcessor) ExtraReportClassManager
					.getInstance().getSingle("ExportRegInfoProcessor");
			if (processor != null) {
				processor.addPromptDiv(req, writer);
			} else {
				SessionDealWith.writeRegistrationDiv(req, writer);
			}

			writer.flush();
			writer.close();

			long endTime = System.currentTimeMillis();

			String[] log = {Inter.getLocText("INFO-End_Converting_ReportPage_To_Html"), "\t",
					Inter.getLocText("INFO-Time_Taken"), String.valueOf(endTime - startTime),
					Inter.getLocText("FR-Base-Time_Milliseconds")};

			FRContext.getLogger().info(Inter.getLocText(Inter.getLocText(log)));
		} catch (Exception e) {
			// Any exception is wrapped by FRLogManager and thrown again, so callers see only the
			// packed form.
			throw FRLogManager.createLogPackedException(e);
		} finally {
			FRLogManager.declareWebWriteEnd();
		}
	}

	/**
	 * 创建html的主体tag
	 * 
	 * @param sessionIDInfor
	 * @return
	 * @throws Exception 
	 */
	private Tag createContentTag(ReportSessionIDInfor sessionIDInfor,
			ReportPageProvider page, HttpServletRequest req) throws Exception {
		//div
		Tag tag = new Tag("div").cls("pageContentDIV");
		
		Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);

		FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));

		// The cell writer always uses the settings of report 0 of the context book, whichever page
		// is being written.
		PageCellWriter cellWriter = createPageCellWriter(repo, 0, (ReportUtils
				.getReportSettings(sessionIDInfor.getContextBook().getReport(0))));

		boolean isPageByPage = sessionIDInfor.getActor().isPageByPage(req);
		ReportWebAttr webAttr = sessionIDInfor.getContextBook()
				.getReportWebAttr();
		// Heavy TD output is only set when the browser asks for it; otherwise the cell writer
		// keeps its default.
		if (repo.getBrowser().shouldConsiderHeavyTD()) {
			cellWriter.setHeavy(ReportUtils.isWebPageTDHeavy(webAttr));
		}
		
		ReportHeavyTDProcessor processor = (ReportHeavyTDProcessor) ExtraReportClassManager
				.getInstance().getSingle("ReportHeavyTDProcessor");
		if (processor != null) {
			// A registered ReportHeavyTDProcessor decides per session whether light heavy TDs are
			// used.
			cellWriter.setUseLightHeavyTD(processor.shouldUseLightHeavyTD(sessionIDInfor));
		}
		
		cellWriter.setQuickModel(repo.getBrowser().isQuirksModel());
		boolean viewAtCenter = ReportUtils.isWebPageViewAtCenter(webAttr);

		layoutPage(tag, page, cellWriter, viewAtCenter,
				ReportUtils.isWebPagePaintModel(webAttr), isPageByPage, repo);

		// The center wrapper is added only when the report is paged, the view is centered and the
		// browser wants wrapping; otherwise the div is returned as is.
		if (isPageByPage && viewAtCenter) {
			if (repo.getBrowser().shouldWrapCenter()) {
				tag = new Tag("center").sub(tag);
			}
		}

		return tag;
	}

	/**
	 * 创建HTML Cell writer
	 * 
	 * @param repo  仓库
	 * @param i     报表index
	 * @return      网页cell writer
	 */
	protected PageCellWriter createPageCellWriter(Repository repo,
			int i, ReportSettingsProvider settings) {
		// Subclasses can override this hook to supply another cell writer; this version passes
		// false as the last constructor argument.
		return new PageCellWriter(repo, i, settings,  false);
	}

	/**
	 * 格式化tag
	 * 
	 * @param tag 主体tag
	 * @param page
	 * @param cellWriter cell writer
	 * @param isViewAtCenter 是否在中间
	 * @param isPaintModel 是否paintModel
	 * @throws Exception 
	 */
	protected void layoutPage(Tag tag, ReportPageProvider page,
			PageCellWriter cellWriter,
			boolean isViewAtCenter, boolean isPaintModel, boolean isPageByPage,  Repository repo) throws Exception {
		// The box size comes from the page's web width and height, in pixels.
		tag
				.css("width", page.getWebPageWidth() + "px")
				.css("height", page.getWebPageHeight() + "px");
		
		 if(repo.getBrowser().shouldRelativePosition4ZoomCSS()){
			 tag.css("position", "relative");
		 }

		if (isPageByPage && isViewAtCenter) {
			tag.cls("contentDIV");
		}

		// In paint mode the page is drawn as one background image and the cell writer goes unused;
		// otherwise cells are written as HTML.
		if (isPaintModel) {
			writeBackgroundImage(page, tag, repo);
		} else {

			HTMLOutlet htmlOutlet = new HTMLOutlet(page, cellWriter, repo);
            
			// A page without a page attribute has no frozen cell.
			htmlOutlet.setFrozenColumnRow(page.getReportPageAttr() == null ? null : page.getReportPageAttr().getFreezeColumnRow());
            
			htmlOutlet.setShowHeaderAndFooter(true);
			htmlOutlet.out(tag);
		}
	}

	private void writeBackgroundImage(ReportPageProvider page,
			Tag tag, Repository repo) {

		// The height is set again to the image's pixel height after layoutPage set it from the
		// page height, and no-repeat keeps the image from tiling.
		Image image = page.toImage(false, true);
		// 背景填充
		tag.css("background-repeat", "no-repeat")
		   .css("height", image.getHeight(null) + "px");
		ReportHTMLWriterUtils.writeTagBackground(tag, image,repo);
	}
}
