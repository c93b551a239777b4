package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether the templates are encrypted now, that is whether an encryption key is set: "true" or
 * "false".
 */
public class EncryptTestCMD extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_test";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Any non-empty key counts as encrypted. A null or empty key answers "false".
        WebUtils.printAsString(res, String.valueOf(StringUtils.isNotEmpty(XMLEncryptUtils.getKEY())));
    }
}
