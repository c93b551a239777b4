// Stand-in: the management platform is not rebuilt; this plain class only lets the remote design
// sign-in and server test authenticate (see README, "Remote design").
package com.fr.base.platform.stub;

import com.fr.base.auth.AuthenticateResultProvider;
import com.fr.base.platform.PlatformProvider;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;

import javax.servlet.http.HttpServletRequest;

/**
 * The platform of the plain server: its users are those of the privilege config, and it has no
 * report entries of its own.
 */
public class PlainPlatformProvider implements PlatformProvider {

    /**
     * Passes when the authentication provider of the privilege config accepts the authentication.
     */
    public AuthenticateResultProvider doAuthenticate(Authentication authentication) {
        boolean accepted = true;
        try {
            PrivilegeManager.getProviderInstance().getAuthenticationProvider().authenticate(authentication);
        } catch (Exception e) {
            accepted = false;
        }
        final boolean success = accepted;
        return new AuthenticateResultProvider() {
            public boolean success() {
                return success;
            }
        };
    }

    /**
     * The plain server has no platform pages, so no request is a platform report entry.
     */
    public boolean isReportEntryRequest(HttpServletRequest req) {
        return false;
    }
}
