package com.fr.json;

/**
 * Reads JSON texts of any kind.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * The value of a JSON text: a JSONObject, a JSONArray, a text, a number, a boolean or
     * JSONObject.NULL.
     */
    public static Object jsonDecode(String text) throws JSONException {
        // Only white space may follow the value: "1 2" throws and "1 " does not. Null or blank
        // text throws "Missing value".
        JSONTokener x = new JSONTokener(text);
        Object value = x.nextValue();
        if (x.more()) {
            throw x.syntaxError("Unexpected text after the value");
        }
        return value;
    }
}
