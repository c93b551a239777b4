package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * Do some preparation for the weblet, these will influence the dealing with the weblet application. 
 * 
 * eg : create the session, test the authority.
 *
 */
public class WebletDealWith {

    public WebletDealWith() {
        
    }
    
    /**
     * Prepare for dealing with the weblet application.
     * @param req the request
     * @param res the response
     * @param weblet the weblet
     * @throws Exception exception occurs
     */
    public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // getSession(false) never creates a session. The current role is logged only when a
        // session already exists and holds "fr_authority".
        HttpSession session = req.getSession(false);
        if (session != null) {
        	Object obj = session.getAttribute("fr_authority");
        	if(obj != null){
        		FRContext.getLogger().info(Inter.getLocText("INFO-Current_Role") + ":" + obj);
        	}
        }
    	//先生成sessionID，以便于验证弹窗是否已经注册
    	SessionDealWith.generateSessionID_checkPromptRegisted(req, res);
        
        // Exceptions from the weblet reach the caller unchanged.
        weblet.dealWeblet(req, res);
    
    }
    
}
