package com.fr.web.core.action;

import com.fr.page.ReportPageProvider;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Page lookup shared by actions that read pages from a report session.
 */
public class ReportPageHelper {
	/**
	 * 获得特定sessionID的session信息
	 * @param sessionID session的ID
	 * @return 特定sessionID的ReportSessionIDInfor
	 */
	protected ReportSessionIDInfor getSession(String sessionID) {
		// The cast requires the stored session info to be a ReportSessionIDInfor.
		return (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
	}

	/**
	 * 获得请求中页号对应的ReportletPage.
	 * @param req 请求
	 * @param sessionIDInfor session的一些信息
	 * @return report page
	 */
	protected ReportPageProvider getReportPage(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
		// The page number is taken from the request and is passed on without a range check.
		int pageNumber 
			= WebUtils.receivePageNumber(req);
		
		return getReportPageByNumber(req, sessionIDInfor, pageNumber);
	}

	/**
	 * 获得指定页号的ReportletPage.
	 * @param req 请求
	 * @param sessionIDInfor session的一些信息
	 * @param pageNumber 页号
	 * @return report page
	 */
	protected ReportPageProvider getReportPageByNumber(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, int pageNumber) {
		
		// sessionIDInfor must be non-null, and subclasses may override this to change how a number
		// maps to a page.
		return sessionIDInfor.getReportPage(pageNumber);
	}
}
