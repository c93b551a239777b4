/*
 * Runs a report template uploaded by a remote designer and streams the result back. The request
 * body is read as a workbook and executed with parameters taken from the JSON in the pars request
 * parameter. The result is exported straight to the response output stream.
 */
package com.fr.web.core.action;

import com.fr.general.GeneralUtils;
import com.fr.general.http.HttpClient;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.PageRWorkBook;
import com.fr.main.workbook.PageWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExecuteReportCMD extends AbstractRemoteDesignCMD {
	//POST 上来的数据为模板
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object signature) throws Exception {
		InputStream inputStream = HttpClient.getInputStream(req);
		/**
		 * 在服务器上把文件读为模板WorkBook，调用execute，返回传入一个输出流
		 */
		WorkBook wb = new WorkBook();
		wb.readStream(inputStream);
		// Both casts assume that execute with the page actor yields a paged result workbook.
		PageRWorkBook rwb = (PageRWorkBook)((PageWorkBook) wb.execute(GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars")), ActorFactory.getActor("page")));
		rwb.export(res.getOutputStream());
	}

	@Override
	public String getCMD() {
		return "design_execute_report";
	}
}
