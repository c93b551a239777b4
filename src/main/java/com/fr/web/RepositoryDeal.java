package com.fr.web;

import com.fr.script.Calculator;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The repository of a request on a session.
 */
public class RepositoryDeal implements Repository {

    protected HttpServletRequest req;
    protected SessionIDInfor sessionIDInfor;
    protected int resolution;
    private Browser browser;
    private Calculator calculator;
    private double fontScale = 1;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, 96);
    }

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    /**
     * @return the session of the request, may be null
     */
    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public String getSessionID() {
        return sessionIDInfor == null ? null : sessionIDInfor.getSessionID();
    }

    public void setFontScale(double fontScale) {
        this.fontScale = fontScale;
    }

    public String getHTTPRequestParameter(String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    public int getResolution() {
        return resolution;
    }

    public Browser getBrowser() {
        // The browser is resolved once per repository and kept.
        if (browser == null) {
            browser = Browser.resolve(req);
        }
        return browser;
    }

    public Device getDevice() {
        return req == null ? Device.PC : WebUtils.getDevice(req);
    }

    public Calculator getCalculator() {
        if (calculator == null) {
            // The calculator is made once: a session calculator when there is a session, else a
            // plain one.
            calculator = sessionIDInfor == null ? Calculator.createCalculator()
                    : sessionIDInfor.createSessionCalculator(req, null);
        }
        return calculator;
    }

    public Map getReportParameterMap() {
        // Without a session, a new empty map is returned each time.
        return sessionIDInfor == null ? new HashMap() : sessionIDInfor.getParameterMap4Execute();
    }

    public String getServletURL() {
        return req == null ? "" : req.getContextPath() + req.getServletPath();
    }

    public String checkoutObject(Object obj, String type) {
        String sessionID = sessionIDInfor == null ? null : sessionIDInfor.getSessionID();
        // Images are never served by url; they are inlined as png data urls, cached per session.
        if (obj instanceof Image) {
            return ImageDataUrlCacheManager.getInstance().getDataUrl(sessionID, (Image) obj);
        }
        StringBuilder url = new StringBuilder(getServletURL());
        // Without a session the sessionID parameter is left empty, e.g.
        // "/app/servlet?sessionID=&location=a+b" for the object "a b".
        url.append("?sessionID=").append(sessionID == null ? "" : sessionID);
        try {
            url.append("&location=").append(URLEncoder.encode(String.valueOf(obj), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append("&location=").append(obj);
        }
        return url.toString();
    }
}
