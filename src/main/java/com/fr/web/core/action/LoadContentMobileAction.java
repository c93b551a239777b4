/*
 * Serves "load_content_mobile" by writing each requested page as JSON for the client to render. It
 * only does so when the licence supports mobile display.
 */
package com.fr.web.core.action;

import com.fr.form.FormElementCaseProvider;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.page.PageSetProvider;
import com.fr.web.core.SessionIDInfor;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * @desc 后台将每页 json 数据生成好传给前台渲染页面
 */

public class LoadContentMobileAction extends ReportContentCMD {

    @Override
    public String getCMD() {
        return "load_content_mobile";
    }

    @Override
    public void writePage(int pageIndex,
                             HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer,
                             String sessionID, FormElementCaseProvider reportlet,
                             PageSetProvider pageSet) {
        // Without the mobile display feature the request fails with a registration exception and
        // no page output is written.
        if (!VT4FR.MobileShow.support()) {
            throw new RegistEditionException(VT4FR.MobileShow);
        } else {
            reportlet.toJsonTag(pageIndex, req, sessionIDInfor, writer, sessionID, pageSet);
        }
    }
}
