/*
 * Service for op "js_log" that needs no session ID. Every request goes to the shared dispatcher,
 * together with this service's action list.
 */
package com.fr.web.core.action;

import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理js日志请求的服务.
 * 
 */
public class JsLogService extends NoSessionIDService {

    /**
     * The array is built once per service instance and holds only LogJsErrorAction, so that is the
     * only action this service can dispatch to.
     */
    private ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{new LogJsErrorAction()};

    public JsLogService() {

    }

    /**
     * 逻辑处理
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }

    public String actionOP() {
        return "js_log";
    }

}
