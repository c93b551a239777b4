package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.js.NameJavaScript;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.stable.web.Repository;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Helpers of the web output: hyperlinks, JSON values, alignments, border widths, resources.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The hyperlinks of the group as a JSON array: the configuration of each hyperlink with its
     * name added.
     */
    public static JSONArray createJSLink(NameJavaScriptGroup group, Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        // A null group gives an empty array. The length is read once, before the loop.
        for (int i = 0, len = group == null ? 0 : group.size(); i < len; i++) {
            NameJavaScript link = group.getNameHyperlink(i);
            JSONObject jo = link.getJavaScript().createJSONObject(repo);
            // Put after createJSONObject, so the link name replaces any "name" key the script
            // configuration already had.
            jo.put("name", link.getName());
            ja.put(jo);
        }
        return ja;
    }

    /**
     * The JSON text of createJSLink, for FR.doHyperlink in the page.
     */
    public static String writeJSLinkContent(NameJavaScriptGroup group, Repository repo) throws JSONException {
        return createJSLink(group, repo).toString();
    }

    /**
     * The JSON text of a value.
     */
    public static String jsonEncode(Object value) throws JSONException {
        return JSONObject.valueToString(value);
    }

    /**
     * The value of a JSON text (object, array, text, number, boolean); a text that is no JSON
     * is given back as it is.
     */
    public static Object jsonDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JSONUtils.jsonDecode(text);
        } catch (JSONException e) {
            // Text that is not JSON comes back unchanged instead of failing. The result is then a
            // String, just as it is for a decoded JSON string.
            return text;
        }
    }

    /**
     * The horizontal alignment of the style (Style.LEFT, CENTER, RIGHT, DISTRIBUTED).
     */
    public static int getAlignment4Horizontal(Style style) {
        return getAlignment4Horizontal(style, null);
    }

    /**
     * The horizontal alignment of the style for the value: a style without a known alignment
     * puts numbers and dates to the right, the rest to the left.
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        // -1 stands for "no style". It matches none of the four alignments, so the value decides.
        int alignment = style == null ? -1 : style.getHorizontalAlignment();
        if (alignment == Style.LEFT || alignment == Style.CENTER || alignment == Style.RIGHT || alignment == Style.DISTRIBUTED) {
            return alignment;
        }
        // Example: 12.5 or a Date goes to the right; "abc" or null goes to the left.
        return value instanceof Number || value instanceof Date ? Style.RIGHT : Style.LEFT;
    }

    /**
     * The width in pixels of a border of the line style (Style.LINE_...).
     */
    public static int getBorderWidth(int lineStyle) {
        return GraphHelper.getLineStyleSize(lineStyle);
    }

    /**
     * The text (UTF-8) of the class path resource; empty (and logged) when it is missing.
     */
    public static String readResourceAsString(String path) {
        InputStream in = IOUtils.getResourceAsStream(path, BaseUtils.class);
        if (in == null) {
            FRContext.getLogger().error("Resource not found: " + path);
            // A missing resource is logged and gives empty text; callers never get null.
            return "";
        }
        try {
            return IOUtils.inputStream2String(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }
}
