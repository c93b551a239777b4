package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Map;

/**
 * Cluster handling of the requests.
 */
public interface ClusterServerProcessor {

    /**
     * @param req the request
     * @return the user information carried by the request cookies
     */
    Map getUseInfoParaByCookie(HttpServletRequest req);

    /**
     * Sends the request to another machine of the cluster when it belongs there.
     *
     * @return true when the request was dispatched and is answered
     */
    boolean dispatchToOtherMachine(HttpServletRequest req, HttpServletResponse res, Map para) throws IOException;
}
