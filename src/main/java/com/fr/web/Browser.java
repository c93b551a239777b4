package com.fr.web;

import com.fr.stable.web.Device;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The browser of a request, read from its User-Agent, and what the html writers must do for it.
 */
public class Browser {

    private static final String IE = "IE";
    private static final String EDGE = "Edge";
    private static final String CHROME = "Chrome";
    private static final String FIREFOX = "Firefox";
    private static final String SAFARI = "Safari";
    private static final String OPERA = "Opera";
    private static final String OTHER = "Other";

    /**
     * The name is always one of the constants above, since the constructor is private and only
     * called with them, so it is compared with ==.
     */
    private final String name;
    private final String version;
    /**
     * The mobile device the browser runs on, PC for none.
     */
    private Device device = Device.PC;

    private Browser(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * @param req the request
     * @return the browser of the request
     */
    public static Browser resolve(HttpServletRequest req) {
        return resolve(req == null ? null : req.getHeader("User-Agent"));
    }

    /**
     * @param userAgent the User-Agent header
     * @return the browser the header names
     */
    public static Browser resolve(String userAgent) {
        Browser browser = resolveName(userAgent);
        browser.device = Device.parse(userAgent);
        return browser;
    }

    private static Browser resolveName(String userAgent) {
        if (userAgent == null) {
            return new Browser(OTHER, "");
        }
        String msie = versionAfter(userAgent, "MSIE ");
        if (msie != null) {
            return new Browser(IE, msie);
        }
        // IE 11 has no "MSIE " token, only "Trident/" and "rv:"; without rv it is taken to be
        // "11.0".
        if (userAgent.contains("Trident/")) {
            String rv = versionAfter(userAgent, "rv:");
            return new Browser(IE, rv == null ? "11.0" : rv);
        }
        // The order matters: Edge and Opera user agents also carry "Chrome/", so their keys are
        // tried before Chrome's.
        String[][] keys = {{EDGE, "Edge/"}, {EDGE, "Edg/"}, {OPERA, "OPR/"}, {OPERA, "Opera/"},
                {FIREFOX, "Firefox/"}, {CHROME, "Chrome/"}, {SAFARI, "Version/"}};
        for (String[] key : keys) {
            String v = versionAfter(userAgent, key[1]);
            // "Version/" alone is not enough for Safari; the text must also name Safari.
            if (v != null && (key[0] != SAFARI || userAgent.contains("Safari"))) {
                return new Browser(key[0], v);
            }
        }
        return new Browser(OTHER, "");
    }

    /**
     * The "major.minor" version that follows the key, or null.
     */
    private static String versionAfter(String text, String key) {
        int start = text.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = start;
        int dots = 0;
        while (end < text.length()) {
            char c = text.charAt(end);
            if (c == '.') {
                if (++dots > 1) {
                    break;
                }
            } else if (!Character.isDigit(c)) {
                break;
            }
            end++;
        }
        String v = text.substring(start, end);
        if (v.length() == 0) {
            return null;
        }
        return v.indexOf('.') < 0 ? v + ".0" : v;
    }

    private int major() {
        int dot = version.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? version : version.substring(0, dot));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the "major.minor" version, e.g. "8.0"
     */
    public String getVersion() {
        return version;
    }

    public boolean isIE() {
        return name == IE;
    }

    /**
     * @return true for the old IE that lays pages out in quirks mode
     */
    public boolean isQuirksModel() {
        return isIE() && major() < 8;
    }

    /**
     * @return true when images and backgrounds are drawn by VML (IE before 9)
     */
    public boolean shouldConsiderVML() {
        return isIE() && major() < 9;
    }

    /**
     * @return true when a painter image must be narrowed by the border width
     */
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isIE() && !isQuirksModel();
    }

    /**
     * @return true when the zoomed content must be positioned relatively
     */
    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    /**
     * @return true when the page must be centered by a wrapping table
     */
    public boolean shouldWrapCenter() {
        return isQuirksModel();
    }

    /**
     * @return true when empty table cells must be filled to keep their height
     */
    public boolean shouldConsiderHeavyTD() {
        return isIE() && major() < 8;
    }

    /**
     * @return true when the column widths are set on the td elements
     */
    public boolean isUseTDWidthInTable() {
        return name == FIREFOX;
    }

    /**
     * @return true when a zip download needs its content type
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
    }

    /**
     * @return the path, in the web app, of the flash player installer for this browser
     */
    public String getFlashPlayerInstallerURL() {
        return isIE() ? "/flash/install_flash_player_ax.exe" : "/flash/install_flash_player.exe";
    }

    /**
     * Encodes a file name for the Content-disposition header the way this browser reads it.
     *
     * @param fileName the file name
     * @return the encoded name
     */
    public String getEncodedFileName4Download(String fileName) {
        if (fileName == null) {
            return null;
        }
        try {
            if (isIE() || name == EDGE) {
                // IE and Edge read the name percent-encoded; URLEncoder writes spaces as '+', so
                // they are turned into %20, e.g. "a b.xls" becomes "a%20b.xls".
                return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            }
            // Other browsers get the UTF-8 bytes carried one per char in ISO-8859-1, so the header
            // sends the raw UTF-8 bytes.
            return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return fileName;
        }
    }

    /**
     * @return the name, the version and the mobile device, e.g. "Safari 17.0 IPHONE"
     */
    public String toString() {
        String text = version.length() == 0 ? name : name + " " + version;
        return device.isMobile() ? text + " " + device.name() : text;
    }
}
