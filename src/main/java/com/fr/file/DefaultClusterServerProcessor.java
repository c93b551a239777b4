package com.fr.file;

import com.fr.stable.fun.ClusterServerProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * Request handling of a single server: the user information is in the local session, not in cookies; every request is handled here.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {

    /**
     * A single server keeps no user information in cookies: empty
     */
    public Map getUseInfoParaByCookie(HttpServletRequest req) {
        // A new map on every call, so a caller may add to it without affecting other requests.
        return new HashMap();
    }

    /**
     * No other machine: nothing is dispatched
     */
    public boolean dispatchToOtherMachine(HttpServletRequest req, HttpServletResponse res, Map para) {
        // false tells the caller to handle the request on this server.
        return false;
    }
}
