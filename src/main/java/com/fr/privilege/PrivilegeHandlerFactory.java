package com.fr.privilege;

import com.fr.privilege.authentication.AuthenticationFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * Sign-in handling
 */
public class PrivilegeHandlerFactory {

    private static final SignInHandler SIGN_IN = new SignInHandler() {
        public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // Credentials in the request are checked and, when accepted, kept in the session.
            // Without them, an earlier sign-in in the session counts.
            Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
            if (auth == null || !auth.isRoot()) {
                PrivilegeManager.refuse(res);
                return;
            }
            // Success answers JSON; refusal answers the 403 text written by refuse.
            res.setContentType("application/json;charset=UTF-8");
            PrintWriter writer = res.getWriter();
            writer.print("{\"success\":true}");
            writer.flush();
            writer.close();
        }
    };

    private PrivilegeHandlerFactory() {
    }

    /**
     * Sign-in: when fr_username and fr_password are the root manager, signs in the session, else answers 403
     */
    public static SignInHandler getEncryptSignInHandler() {
        // The same stateless handler is shared by all callers.
        return SIGN_IN;
    }
}
