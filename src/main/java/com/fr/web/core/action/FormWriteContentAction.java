/*
 * Delegates "write_f_content" to the ContentWriter registered under the marked class name, or to
 * ContentWriter.EMPTY when none is registered, passing the request, response and session id
 * through unchanged.
 */
package com.fr.web.core.action;

import com.fr.base.ContentWriter;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormWriteContentAction extends ActionNoSessionCMD {


    public String getCMD() {
        return "write_f_content";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfo) throws Exception {
        ContentWriter contentWriter = (ContentWriter) StableFactory.getMarkedInstanceObjectFromClass("com.fr.base.ContentWriter", ContentWriter.class, ContentWriter.EMPTY);
        contentWriter.formWriteContentAction(req, res, sessionIDInfo);
    }
}
