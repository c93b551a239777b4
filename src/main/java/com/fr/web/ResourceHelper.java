package com.fr.web;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The versions of the web resources and the writers of script answers.
 */
public class ResourceHelper {

    /**
     * Changes each time the server starts, so the browsers fetch the resources again.
     */
    private static final String VERSION = Long.toString(System.currentTimeMillis(), 36);

    private ResourceHelper() {
    }

    /**
     * @return the version added to the javascript urls
     */
    public static String getJsVersion() {
        return VERSION;
    }

    /**
     * @return the version added to the css urls
     */
    public static String getCssVersion() {
        return VERSION;
    }

    /**
     * @return a UTF-8 writer of a javascript answer
     */
    public static PrintWriter createJSWriter(HttpServletResponse res) throws IOException {
        res.setContentType("text/javascript;charset=UTF-8");
        return WebUtils.createPrintWriter(res);
    }
}
