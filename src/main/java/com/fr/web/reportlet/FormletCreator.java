package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.web.ParameterConsts;
import com.fr.license.function.VT4FR;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.RoleAuthentication;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.WebletException;
import com.fr.web.Browser;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.action.FitHtmlDealer;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;

/**
 * Gives the form of a request with "formlet=path", a form template (.frm) under reportlets.
 */
public class FormletCreator implements WebletCreator {

    private static final FormletCreator INSTANCE = new FormletCreator();

    private FormletCreator() {
    }

    public static FormletCreator getInstance() {
        return INSTANCE;
    }

    public Weblet createWeblet(HttpServletRequest req) {
        // A missing or blank formlet parameter gives no weblet. Otherwise the path is trimmed
        // first.
        String path = WebUtils.getHTTPRequestParameter(req, ParameterConsts.FORMLET);
        return StringUtils.isBlank(path) ? null : new Formlet(path.trim());
    }

    /**
     * A form opened in a form session; its page is the form page of FitHtmlDealer.
     */
    private static class Formlet implements Weblet {

        private final String path;

        Formlet(String path) {
            this.path = path;
        }

        public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
            FitHtmlDealer.getInstance().dealWith(SessionDealWith.generateSessionID(req, res, this), req, res);
        }

        /**
         * The form session; refused when the licence does not support forms.
         */
        public FormSessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws WebletException {
            Form form;
            try {
                form = FormIO.readForm(FRContext.getCurrentEnv(), path);
            } catch (Exception e) {
                // Any failure to read the form becomes a WebletException that names the path.
                throw new WebletException("Form " + path + " cannot be read: " + e.getMessage(), e);
            }
            // The session takes the user's role string for authentication and records the browser
            // of the request.
            FormSessionIDInfor session = new FormSessionIDInfor(remoteAddress, form, path, parameterMap,
                    new RoleAuthentication(PrivilegeManager.getUserRoleString(req)), Browser.resolve(req).toString());
            // Without form support in the licence, the session is still created and returned, but
            // handleUnregister is called on it first.
            if (!VT4FR.Form.support()) {
                session.handleUnregister();
            }
            return session;
        }

        public boolean isSessionOccupy() {
            return true;
        }
    }
}
