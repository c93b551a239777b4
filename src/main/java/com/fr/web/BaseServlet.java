package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.data.NetworkHelper;
import com.fr.general.GeneralContext;
import com.fr.general.ModuleContext;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;

/**
 * The servlet of the report server. Its init sets the env rooted at WEB-INF and starts the module
 * named by {@link #moduleToStart()}. A request for a weblet (e.g. reportlet=a.cpt) without sessionID
 * goes to that weblet; any other goes to the service registered for its op.
 */
public abstract class BaseServlet extends HttpServlet {

    /**
     * The op asking only for the sessionID of a new session of the weblet.
     */
    private static final String GET_SESSION_ID = "getSessionID";

    /**
     * @return the class name of the module this servlet starts
     */
    public abstract String moduleToStart();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Another servlet of the same application may already have set the env; it is kept, and
        // only the module is started again.
        if (FRContext.getCurrentEnv() == null) {
            String webInf = webInfPath(config);
            if (webInf == null) {
                FRContext.getLogger().error("The WEB-INF folder of the web application cannot be found, no env is set.");
            } else {
                FRContext.setCurrentEnv(new LocalEnv(webInf));
                GeneralContext.fireEnvChangedListener();
                FRContext.getLogger().info("Env set at " + webInf + ".");
            }
        }
        // The module is started even when no env could be set.
        ModuleContext.startModule(moduleToStart());
    }

    private String webInfPath(ServletConfig config) {
        String path = config.getServletContext().getRealPath("/WEB-INF");
        // getRealPath returns null when the container cannot map the path to a file; the
        // application root is tried next, and null is returned if both fail.
        if (path == null) {
            String root = config.getServletContext().getRealPath("/");
            if (root != null) {
                path = new File(root, "WEB-INF").getAbsolutePath();
            }
        }
        return path;
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    /**
     * Sends the request to its weblet or to the service of its op.
     */
    protected void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        try {
            // Weblets are looked up only for requests without a session; a request carrying a
            // sessionID always goes to the service of its op.
            if (StringUtils.isEmpty(sessionID)) {
                Weblet weblet = findWeblet(req);
                // getSessionID is checked before the weblet is dealt with, so such a request
                // creates a session but no report.
                if (weblet != null && GET_SESSION_ID.equals(op)) {
                    // only the id of the new session is answered
                    WebUtils.printAsString(res, SessionDealWith.generateSessionID(req, res, weblet));
                    return;
                }
                if (weblet != null) {
                    WebletDealWith.dealWithWeblet(req, res, weblet);
                    return;
                }
            }
            Service service = ModuleContext.getService(op);
            if (service != null) {
                service.process(req, res, op, sessionID);
                return;
            }
            if (StringUtils.isEmpty(op)) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "No report asked: give reportlet or op.");
            } else {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown op: " + op + ".");
            }
        } catch (Exception e) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }
    }

    private Weblet findWeblet(HttpServletRequest req) {
        WebletCreator[] creators = ModuleContext.getWebletCreators();
        // The creators are asked in their registered order and the first weblet found wins.
        for (WebletCreator creator : creators) {
            Weblet weblet = creator.createWeblet(req);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }
}
