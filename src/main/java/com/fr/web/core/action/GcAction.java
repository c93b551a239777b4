/*
 * Handles "gs_gc", which needs no session: it asks the JVM to run garbage collection and then logs
 * a localized "GC Finish" line.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 手动GC
 *
 */
public class GcAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // System.gc() is only a request, so the log line does not prove that memory was freed.
        System.gc();

        // 日志提示.
        FRContext.getLogger().info("GC " + Inter.getLocText("Finish"));
    }

    @Override
    public String getCMD() {
        return "gs_gc";
    }
}
