package com.fr.base.platform;

import com.fr.base.auth.AuthenticateResultProvider;
import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;

/**
 * The management platform, registered by its module under the mark "PlatformProvider"
 */
public interface PlatformProvider {

    /**
     * Authenticates
     */
    AuthenticateResultProvider doAuthenticate(Authentication authentication);

    /**
     * Whether the request is a report entry request of the platform
     */
    boolean isReportEntryRequest(HttpServletRequest req);
}
