package com.fr.data;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the parameters of HTTP requests.
 */
public class NetworkHelper {

    private NetworkHelper() {
    }

    /**
     * The parameter of the request, else its attribute of that name (as text); null when neither.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        if (req == null || name == null) {
            return null;
        }
        // A request parameter wins over a request attribute of the same name.
        String value = req.getParameter(name);
        if (value == null) {
            Object attr = req.getAttribute(name);
            value = attr == null ? null : attr.toString();
        }
        return value;
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getHTTPRequestParameter(req, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are allowed (" 12 " gives 12). Text that is not an int gives the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * True when the parameter is "true" (any case).
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        // A missing parameter gives false, as does any text but "true".
        return Boolean.valueOf(getHTTPRequestParameter(req, name)).booleanValue();
    }

    /**
     * The session id of the request: parameter "sessionID" (or "sessionid").
     */
    public static String getHTTPRequestSessionIDParameter(HttpServletRequest req) {
        String id = getHTTPRequestParameter(req, "sessionID");
        // "sessionID" is looked up first; "sessionid" only when it is absent.
        return id == null ? getHTTPRequestParameter(req, "sessionid") : id;
    }

    /**
     * The file name asked for by the request: parameter "filename" (or "fileName").
     */
    public static String getHTTPRequestFileNameParameter(HttpServletRequest req) {
        String name = getHTTPRequestParameter(req, "filename");
        // "filename" is looked up first; "fileName" only when it is absent.
        return name == null ? getHTTPRequestParameter(req, "fileName") : name;
    }

    /**
     * Tells the browser and the proxies not to keep the response.
     */
    public static void setCacheSettings(HttpServletResponse res) {
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        // Expires at time 0 marks the response as already expired.
        res.setDateHeader("Expires", 0);
    }
}
