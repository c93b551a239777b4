package com.fr.stable.web;

import com.fr.script.Calculator;
import com.fr.web.Browser;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * What a web writer knows of the request it writes for.
 */
public interface Repository {

    /**
     * One Repository serves one request, and every getter below concerns that same request.
     */
    HttpServletRequest getHttpServletRequest();

    /**
     * @return the id of the session of the request, null when none
     */
    String getSessionID();

    /**
     * This is the only setter here; all other methods read the state of the request.
     */
    void setFontScale(double fontScale);

    /**
     * @return the parameter of the request
     */
    String getHTTPRequestParameter(String name);

    /**
     * @return the dots per inch the html is written in
     */
    int getResolution();

    Browser getBrowser();

    /**
     * Device.isMobile tells phones and tablets apart from a PC.
     */
    Device getDevice();

    /**
     * @return the calculator of the session of the request
     */
    Calculator getCalculator();

    /**
     * @return the parameters the report runs with
     */
    Map getReportParameterMap();

    /**
     * @return the url of the servlet the request reached
     */
    String getServletURL();

    /**
     * Keeps the object so that the page can fetch it, and gives its url: an image becomes a data
     * url, any other object a url of the session carrying it.
     *
     * @param obj  the object
     * @param type the kind of the object, e.g. "image"
     * @return the url
     */
    String checkoutObject(Object obj, String type);
}
