/*
 * Base for report pages: subclasses build the workbook in createReport, and dealWeblet hands each
 * request to ReportletDealWith. createSessionIDInfor assembles a ReportSessionIDInfor from that
 * workbook, the request's titles, an actor chosen from request parameters, cookie-derived user
 * info and a role string. A role taken from the "fr_authority" user-info entry replaces the one
 * resolved from the request.
 */
package com.fr.web.core;

import com.fr.file.DefaultClusterServerProcessor;
import com.fr.main.TemplateWorkBook;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 继承Reportlet可以定义一个报表页面。
 *
 */
public abstract class Reportlet implements Weblet {

    public void setTplPath(String tplPath) {
    }

    public void setParameterMap(Map map) {
    }

    /**
     * @param request  请求
     * @param response 响应
     * @throws Exception 异常
     */
    public void dealWeblet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ReportletDealWith.dealWithReportlet(request, response, this);
    }

    /**
     * 创建报表内核类。
     *
     * @param request 请求
     * @return 报表内核。
     * @throws WebletException 异常
     */
    public abstract TemplateWorkBook createReport(ReportletRequest request) throws WebletException;

    public SessionProvider createSessionIDInfor(HttpServletRequest request, String sessionID, Map useId) throws WebletException {
        // The workbook is built fresh for each new session from a wrapped view of the request.
        TemplateWorkBook entry = createReport(AbstractReportletRequest.getInstance(request));
        String sessionTitle = WebUtils.getHTTPRequestParameter(request, "reportletTitle");
        String reportTitle = WebUtils.getReportTitleFromRequest(request);
        Actor actor = createActor(request);
        // Cookie-derived user info is copied into the caller's map in place, so the caller sees
        // these entries too.
        useId.putAll(((ClusterServerProcessor) ExtraClassManager.getInstance().getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class)).getUseInfoParaByCookie(request));
        String roleString = PrivilegeManager.getUserRoleString(request);
        // When user info carries "fr_authority" (from a form submit or a cookie), the role string
        // is derived from it and the "fr_userposition" value instead.
        if (useId.containsKey("fr_authority")){//包括表单提交形式,cookie形式
            roleString = PrivilegeManager.getUserRoleStringFromAutority(useId.get("fr_authority"),useId.get("fr_userposition"));
        }

        RoleAuthentication roleAuthentication = new RoleAuthentication(roleString);
        String os = Browser.resolve(request).toString();
        return new ReportSessionIDInfor(sessionID, useId, entry, sessionTitle, reportTitle, actor, roleAuthentication, os);

    }

    /**
     * Picks the actor by op, using op_ when op is getSessionID; __bypagesize__=false forces
     * "nopage" whatever op says, and an empty op gives "page", e.g. op=getSessionID&op_=write
     * gives "write".
     */
    protected Actor createActor(HttpServletRequest req) {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        if ("getSessionID".equals(op)) {
            op = WebUtils.getHTTPRequestParameter(req, "op_");
        }

        // __bypagesize__为false时不分页
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
            return ActorFactory.getActor("nopage");
        }

        return ActorFactory.getActor(StringUtils.isNotEmpty(op) ? op : "page");
    }

    public boolean isSessionOccupy() {
        return true;
    }
}
