/*
 * Handles "fs_png" without a session by calling FlashPrintAction.printPage with false as its last
 * argument.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FsPngCMD extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FlashPrintAction.printPage(req, res, false);
    }

    @Override
    public String getCMD() {
        return "fs_png";
    }
}
