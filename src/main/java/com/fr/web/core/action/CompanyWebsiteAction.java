package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.SiteCenter;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the site URL for the current locale to the response as plain text.
 */
public class CompanyWebsiteAction extends ActionNoSessionCMD {

    public CompanyWebsiteAction() {
    }


    /**
     * 请求命令.
     *
     * @return 相应
     */
    public String getCMD() {
        return "get_company_website";
    }

    /**
     * 根据请求进行相应处理. (一般分析请求，向req，res写信息。)
     *
     * @param req req
     * @param res res
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        try {
            // The lookup key is "website." plus the locale. ProductConstants.WEBSITE_URL is passed
            // as the fallback.
            String  urlStr = SiteCenter.getInstance().acquireUrlByKind("website."+ FRContext.getLocale(), ProductConstants.WEBSITE_URL);
            PrintWriter output = WebUtils.createPrintWriter(res);
            // Appending "" means a null result is written as "null" instead of throwing.
            output.write(urlStr + "");
            output.flush();
            output.close();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage());
        }

    }

}
