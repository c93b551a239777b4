/*
 * Serves a design resource to a remote designer for the design_open command. The id parameter must
 * resolve to a user, otherwise the reply is the text invalid user. For .cpt, .frm and .form
 * resources the user also needs file privilege, otherwise the response is left empty. The
 * design_prefix parameter then picks the writer: reportlets downloads the template, while an empty
 * prefix with assets in the path, a plugins prefix, classes and datasource each go to their own
 * writers. Resultlets writes nothing, and anything else falls through to writeBean.
 */
package com.fr.web.core.support.remote;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.AbstractRemoteDesignCMD;
import com.fr.web.core.action.DesignFileService;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OpenDesignAction extends AbstractRemoteDesignCMD
{
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception
    {
        String identifier = WebUtils.getHTTPRequestParameter(req, "id");
        String userName = userInfo.getUserName(identifier);
        if (userName == null) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.write("invalid user.");
            pw.flush();
            pw.close();
            return;
        }
        String path = WebUtils.getHTTPRequestParameter(req, "resource");
        if (isReportFile(path) && !DesignFileService.getInstance().hasFilePrivilege(userName, path)) {
            return;
        }
        String prefix = WebUtils.getHTTPRequestParameter(req, "design_prefix");
        if (ComparatorUtils.equals("reportlets", prefix)) {
            DesignFileService.downloadReportlet(req, res, userName, WebUtils.getHTTPRequestParameter(req, "resource"), userInfo, lock);
        } else if (ComparatorUtils.equals("", prefix) && StringUtils.contains(path, "assets")) {
            DesignFileService.writeResource(req, res);
        } else if (ComparatorUtils.equals("resultlets", prefix)) {
            // resultlets are not served here
        } else if (ComparatorUtils.equals(prefix, "datasource")) {
            DesignFileService.writeDataSource(req, res);
            FRContext.getLogger().info("get data source");
        } else if (ComparatorUtils.equals(prefix, "classes")) {
            DesignFileService.writeClass(req, res);
        } else if (isPluginsPath(prefix)) {
            DesignFileService.writeResource(req, res);
        } else {
            DesignFileService.writeBean(req, res);
        }
    }
    /**
     * True when the text starts with plugins, for example plugins/a.js; null or anything shorter
     * than seven characters gives false.
     */
    private boolean isPluginsPath(String path) {
        int pluginsLen = "plugins".length();
        if (path == null || path.length() < pluginsLen) {
            return false;
        }
        String prefix = path.substring(0, pluginsLen);
        return ComparatorUtils.equals(prefix, "plugins");
    }

    private boolean isReportFile(String path) {
        // Decides which resources need the privilege check; null is not a report file.
        return path != null && (path.endsWith(".cpt") || path.endsWith(".frm") || path.endsWith(".form"));
    }

    public String getCMD()
    {
        return "design_open";
    }
}
