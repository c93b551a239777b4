package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Device;
import com.fr.web.AttachmentHelper;
import com.fr.web.ImportJsCssProvider;
import com.fr.web.attr.ReportWebAttr;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reading the parameters of the requests and writing the responses.
 */
public class WebUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * The parameter holding the values of the parameter panel, as a JSON object.
     */
    private static final String PARAMETERS = "__parameters__";

    private WebUtils() {
    }

    /**
     * The parameter of the request, or the attribute of that name when there is no such parameter.
     *
     * @param req       the request
     * @param paraName  the name
     * @return the value, null when there is none
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String paraName) {
        // A null request or name gives null instead of an exception.
        if (req == null || paraName == null) {
            return null;
        }
        // An attribute is read only when the parameter is missing entirely. An empty parameter
        // value wins over an attribute.
        String value = req.getParameter(paraName);
        if (value == null) {
            Object attr = req.getAttribute(paraName);
            if (attr != null) {
                value = attr.toString();
            }
        }
        return value;
    }

    /**
     * @return the int parameter, 0 when it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String paraName) {
        return getHTTPRequestIntParameter(req, paraName, 0);
    }

    /**
     * @return the int parameter, defaultValue when it is missing or no number
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String paraName, int defaultValue) {
        String value = getHTTPRequestParameter(req, paraName);
        // A missing or blank value gives the default.
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            // Parsed as a double, then cut to an int: "3.7" gives 3, "-2.9" gives -2, "1e3" gives
            // 1000 and "NaN" gives 0. Values beyond the int range become Integer.MAX_VALUE or
            // MIN_VALUE.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * @return true when the parameter is "true", whatever its case
     */
    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String paraName) {
        // A missing parameter is false, and so is "yes"; only "true", in any case, is true.
        return Boolean.valueOf(getHTTPRequestParameter(req, paraName)).booleanValue();
    }

    /**
     * @return the page number asked by the "pn" parameter, 0 when there is none
     */
    public static int receivePageNumber(HttpServletRequest req) {
        // A negative page number becomes 0.
        return Math.max(0, getHTTPRequestIntParameter(req, "pn", 0));
    }

    /**
     * @return the path of the reportlet the request asks for
     */
    public static String getReportTitleFromRequest(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "reportlet");
    }

    /**
     * @return the device of the request: the "__device__" parameter, else the User-Agent
     */
    public static Device getDevice(HttpServletRequest req) {
        // A non-empty __device__ overrides the User-Agent header. An empty one falls back to the
        // header.
        String device = getHTTPRequestParameter(req, "__device__");
        if (StringUtils.isEmpty(device)) {
            device = req.getHeader("User-Agent");
        }
        return Device.parse(device);
    }

    /**
     * The parameters a session keeps from the request: every request parameter, and the values of
     * the parameter panel sent as a JSON object in "__parameters__".
     *
     * @param req the request
     * @return the parameters by name
     */
    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // The panel JSON is not kept as raw text; its entries are added one by one below.
            if (PARAMETERS.equals(name)) {
                continue;
            }
            String[] values = req.getParameterValues(name);
            if (values == null || values.length == 0) {
                continue;
            }
            // One value is stored as a String, several as a String[]: a=1&a=2 gives {"1","2"}.
            map.put(name, values.length == 1 ? (Object) values[0] : values);
        }
        String panel = getHTTPRequestParameter(req, PARAMETERS);
        // Panel values are put after the request parameters, so they replace parameters of the
        // same name. Broken JSON is logged, and the parameters already collected are kept.
        if (StringUtils.isNotBlank(panel)) {
            try {
                JSONObject jo = new JSONObject(panel);
                Iterator keys = jo.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    map.put(key, jo.get(key));
                }
            } catch (Exception e) {
                FRContext.getLogger().error("Wrong " + PARAMETERS + ": " + e.getMessage());
            }
        }
        return map;
    }

    /**
     * @return a writer of the response in UTF-8
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, DEFAULT_CHARSET);
    }

    /**
     * @param res     the response
     * @param charset the charset of the text
     * @return a writer of the response in the charset
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        Charset cs;
        try {
            // A null or unknown charset falls back to UTF-8.
            cs = Charset.forName(charset);
        } catch (Exception e) {
            cs = Charset.forName(DEFAULT_CHARSET);
        }
        // Headers can only change before the response is committed. An existing content type, like
        // the one printAsJSON sets, is kept.
        if (!res.isCommitted()) {
            res.setCharacterEncoding(cs.name());
            if (res.getContentType() == null) {
                res.setContentType("text/html;charset=" + cs.name());
            }
        }
        try {
            // The writer uses the chosen charset. If the response already handed out its writer,
            // that writer is used, and its own encoding applies.
            return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), cs));
        } catch (IllegalStateException e) {
            // the response already gave its writer
            return res.getWriter();
        }
    }

    /**
     * Writes the text as the whole response.
     */
    public static void printAsString(HttpServletResponse res, String text) throws IOException {
        // A null text writes an empty response. The writer is closed, so nothing more can be
        // written after this.
        PrintWriter writer = createPrintWriter(res);
        writer.print(text == null ? StringUtils.EMPTY : text);
        writer.flush();
        writer.close();
    }

    /**
     * Writes the JSON object or array as the whole response.
     */
    public static void printAsJSON(HttpServletResponse res, Object json) throws IOException {
        // Set before printAsString, since createPrintWriter keeps a content type that is already
        // there. A null json writes the text "null".
        if (!res.isCommitted()) {
            res.setContentType("application/json;charset=" + DEFAULT_CHARSET);
        }
        printAsString(res, json == null ? "null" : json.toString());
    }

    /**
     * Fills the template resource with the map and writes it as the whole response.
     *
     * @param resource the classpath path of the template
     * @param res      the response
     * @param map      the values
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        // A null map is treated as an empty one.
        TemplateUtils.dealWithTemplate(resource, writer, map == null ? new HashMap() : map);
        writer.flush();
        writer.close();
    }

    /**
     * Writes the template resource with no values.
     */
    public static void dealWithTemplate(String resource, HttpServletResponse res) throws Exception {
        writeOutTemplate(resource, res, Collections.EMPTY_MAP);
    }

    /**
     * @return the link tags of the css files the server and the book import
     */
    public static String getCSSLinks(Calculator c, FineBook book) {
        StringBuilder sb = new StringBuilder();
        // The server's files come first and the book's after them.
        for (ImportJsCssProvider provider : importProviders(book)) {
            String[] files = provider.getCSSImport();
            for (int i = 0; files != null && i < files.length; i++) {
                sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(render(c, files[i])).append("\"/>\n");
            }
        }
        return sb.toString();
    }

    /**
     * @return the script tags of the javascript files the server and the book import
     */
    public static String getJSLinks(Calculator c, FineBook book) {
        StringBuilder sb = new StringBuilder();
        for (ImportJsCssProvider provider : importProviders(book)) {
            String[] files = provider.getJSImport();
            for (int i = 0; files != null && i < files.length; i++) {
                sb.append("<script type=\"text/javascript\" src=\"").append(render(c, files[i])).append("\"></script>\n");
            }
        }
        return sb.toString();
    }

    private static ImportJsCssProvider[] importProviders(FineBook book) {
        Object global = ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        ReportWebAttr own = book == null ? null : book.getReportWebAttr();
        // The book's attribute is added only when it is a different object from the global one, so
        // a shared attribute is imported once. With neither attribute there are no links.
        if (global instanceof ImportJsCssProvider && own != null && own != global) {
            return new ImportJsCssProvider[]{(ImportJsCssProvider) global, own};
        }
        if (global instanceof ImportJsCssProvider) {
            return new ImportJsCssProvider[]{(ImportJsCssProvider) global};
        }
        return own == null ? new ImportJsCssProvider[0] : new ImportJsCssProvider[]{own};
    }

    private static String render(Calculator c, String path) {
        try {
            return TemplateUtils.renderTpl(c, path);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return path;
        }
    }

    /**
     * Turns a cell value into what a JSON object can hold: images become attachments, arrays become
     * JSON arrays, dates become text.
     */
    public static Object object2JSONable(Object value) throws JSONException {
        // Null becomes an empty string, not JSON null.
        if (value == null) {
            return StringUtils.EMPTY;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // The image is stored as an attachment, and the attachment's config is returned in its
        // place.
        if (value instanceof Image) {
            return AttachmentHelper.addAttachment((Image) value).toConfig();
        }
        if (value instanceof Attachment) {
            return ((Attachment) value).toConfig();
        }
        if (value instanceof Date) {
            // The date is formatted in the server's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        // Items are converted one by one, so nested arrays become nested JSON arrays. Primitive
        // arrays such as int[] are not Object[] and fall through to toString.
        if (value instanceof FArray || value instanceof Object[]) {
            Object[] items = value instanceof FArray ? ((FArray) value).asObjects() : (Object[]) value;
            JSONArray ja = new JSONArray();
            for (Object item : items) {
                ja.put(object2JSONable(item));
            }
            return ja;
        }
        return value.toString();
    }

    /**
     * Like {@link #object2JSONable(Object)}, for a value shown in a cell of the given size.
     */
    public static Object object2JSONable(Object value, int width, int height) throws JSONException {
        return object2JSONable(value);
    }
}
