/*
 * Returns one page of a report session's print preview as XML. The session is found by session ID,
 * and its traversal page set is copied into a list until the first null page. The requested
 * pageIndex is then wrapped into that list's range. The PageXmlOperator instance serializes the
 * chosen page straight to the response stream.
 */
package com.fr.web.core.action;

import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.ReportPageProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台返回指定索引的页面
 */
public class PrintIndexPageAction extends ActionNoSessionCMD {

	
	public String getCMD() {
        return "printIndexPage";
    }

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)throws Exception {
		
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        //报表或目录已超时
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        int index = WebUtils.getHTTPRequestIntParameter(req, "pageIndex");
        ReportSessionIDInfor session = (ReportSessionIDInfor)sessionIDInfor;
        PageSetProvider pageSet = session.getPrintPreviewPageSet4Traversing();
        
        List allPages = collectPages(session, pageSet);
        
        int pageCount = allPages.size();
        // Indices past the end wrap around: with 5 pages, pageIndex 12 becomes 7 and then 2.
        // Indices already below the page count are left unchanged, and so is every index when the
        // list is empty.
        while (pageCount > 0 && index >= pageCount){
        	index -= pageCount;
        }
        
		OutputStream out = res.getOutputStream();
		PageXmlProvider pageXML = (PageXmlProvider) StableFactory
				.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);
		
        ReportPageProvider idxpage = (ReportPageProvider)allPages.get(index); 
		pageXML.xmlizable(idxpage, out, isNoReadReportSettings(pageSet,req));
		out.flush();
		out.close();
	}

	/**
	 * The flag passed to the serializer is false only when noreadreportsettings is set and the
	 * page set holds a single report. For example, the parameter set with a chain of two reports
	 * still yields true.
	 */
	private boolean isNoReadReportSettings(PageSetProvider pageSet, HttpServletRequest req) {
		boolean isNoReadReportSettings = isNoReadReportSettings(req);
		boolean onlyOneReport = true;
		// A page set that is not a chain, or a chain without page info, counts as a single report.
		if(pageSet instanceof PageSetChainProvider && ((PageSetChainProvider) pageSet).getChainPageInfo() != null){
			onlyOneReport = ((PageSetChainProvider)pageSet).getChainPageInfo().size() == 1;
		}
		return !isNoReadReportSettings || !onlyOneReport;
	}

	private boolean isNoReadReportSettings(HttpServletRequest req){
		return StringUtils.isNotBlank(WebUtils.getHTTPRequestParameter(req, "noreadreportsettings"));
	}

	private List collectPages(ReportSessionIDInfor sessionIDInfor,
			PageSetProvider pageSet) {
		List pages = new ArrayList();
		for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider tpage = pageSet.getPage(i);
            // The first null page ends collection, so any later pages are neither returned nor
            // counted when the index wraps.
            if (tpage == null) break;
            pages.add(tpage);
        }
		return pages;
	}

}
