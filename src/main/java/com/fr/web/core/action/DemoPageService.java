/*
 * Serves the JS demo page for op "wd" by rendering a bundled HTML template into the response.
 */
package com.fr.web.core.action;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出JS演示页面
 */
public class DemoPageService extends NoSessionIDService {

	public String actionOP() {
		return "wd";
	}

	@Override
	public void process(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        // The template is loaded from the classpath path given here, not from the reportlet
        // folder.
        WebUtils.dealWithTemplate("/com/fr/web/core/js/demo/demo.html", response);
	}
}
