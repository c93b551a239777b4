/*
 * Renders print-preview pages as HTML, using print-specific cell writers and a content box sized
 * to the page's web width and height, with headers and footers shown. A shared instance is exposed
 * through getInstance2. When the request asks for a single sheet, the page index counts within one
 * report and is mapped into the session's combined print page sequence.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.cache.list.IntList;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

public class PrintPreviewHtmlAction extends ReportPageHtmlWriter {
    protected PrintPreviewHtmlAction() {
    }

    private static PrintPreviewHtmlAction instance2 = new PrintPreviewHtmlAction();

    public static PrintPreviewHtmlAction getInstance2() {
        return instance2;
    }


    @Override
    protected ReportPageProvider getReportPageByNumber(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, int pageIndex) {
        if ("TRUE".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__singlesheet__"))) {
            int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
            IntList pageSetPage = sessionIDInfor.getPrintPageSetChainPageInfo();
            int total;
            // A report's pages run from its starting page up to the next report's start, and the
            // last report runs to the total print page count; with starts [0, 5] and 12 pages,
            // report 1 has 12 - 5 = 7 pages.
            if (pageSetPage.size() > index + 1) {
                total = pageSetPage.get(index + 1) - pageSetPage.get(index);
            } else {
                total = sessionIDInfor.getPrintPageCount() - pageSetPage.get(index);
            }
            // A page index past the report's total is clamped to the total instead of failing.
            if (pageIndex > total) {
                pageIndex = total;
            }
            ReportPageProvider cur = sessionIDInfor.getPrintPreviewReportPage(pageSetPage.get(index) + pageIndex);
            ReportPageProvider clonePage;
            try {
                // The per-report page number and total are set on a clone, not on the page object
                // the session returned.
                clonePage = (ReportPageProvider) cur.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // If the page cannot be cloned, the error is logged and no page is returned.
                return null;
            }
            clonePage.setCurrentPageNumber(pageIndex);
            clonePage.setTotalPages(total);
            return clonePage;

        }
        return sessionIDInfor.getPrintPreviewReportPage(pageIndex);
    }

    @Override
    protected PageCellWriter createPageCellWriter(Repository repo, int rptIndex, ReportSettingsProvider rs) {
        return PageCellWriter.createPageCellWriterForPrint(repo, rptIndex, rs);
    }

    @Override
    protected void layoutPage(Tag tag_isBox, ReportPageProvider exportPage, PageCellWriter cellWriter, boolean enablePageNavigation, boolean enablePrintButton, boolean preLoadingPageContent, Repository repo) throws Exception {
        tag_isBox.cls("contentDIV")
                .css("width", exportPage.getWebPageWidth() + "px")
                .css("height", exportPage.getWebPageHeight() + "px");
        HTMLOutlet html = new HTMLOutlet(exportPage, cellWriter, repo);
        html.setShowHeaderAndFooter(true);
        html.out(tag_isBox);
    }
}
