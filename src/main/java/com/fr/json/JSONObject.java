package com.fr.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: names mapped to values, kept in the order they were put. Values are texts,
 * numbers, booleans, JSONObjects, JSONArrays or NULL; other objects print as quoted texts.
 */
public class JSONObject {

    /**
     * The JSON null value (a null put removes the name instead).
     */
    public static final Object NULL = new Object() {
        // NULL also equals Java null, so NULL.equals(x) catches both; a plain x == null check does
        // not match NULL.
        public boolean equals(Object o) {
            return o == null || o == this;
        }

        public int hashCode() {
            return 0;
        }

        public String toString() {
            return "null";
        }
    };

    /**
     * LinkedHashMap keeps put order, which is the order keys() and toString follow.
     */
    private final Map<String, Object> map;

    public JSONObject() {
        map = new LinkedHashMap<String, Object>();
    }

    /**
     * Reads a JSON object text like {"a":1}.
     */
    public JSONObject(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    /**
     * A JSON object with the entries of the map (null values are left out).
     */
    public JSONObject(Map source) {
        this();
        if (source != null) {
            for (Iterator it = source.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                // Entries with a null key or value are dropped; keys become String.valueOf text,
                // so Integer 1 and "1" end as one key.
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
            }
        }
    }

    JSONObject(JSONTokener x) throws JSONException {
        this();
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        while (true) {
            char c = x.nextClean();
            // A 0 from nextClean is taken as the end of the text with no closing brace.
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            }
            if (c == '}') {
                return;
            }
            x.back();
            // Keys go through String.valueOf, so a key read as a number or boolean becomes its
            // text.
            String key = String.valueOf(x.nextValue());
            c = x.nextClean();
            // '=' is accepted as well as ':' after a key.
            if (c != ':' && c != '=') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // A repeated key keeps its last value but its first position.
            map.put(key, x.nextValue());
            c = x.nextClean();
            if (c == '}') {
                return;
            }
            // A semicolon separates like a comma, and a trailing comma is accepted: {"a":1,} loops
            // back and meets the closing brace.
            if (c != ',' && c != ';') {
                throw x.syntaxError("Expected a ',' or '}'");
            }
        }
    }

    /**
     * A new empty JSON object.
     */
    public static JSONObject create() {
        return new JSONObject();
    }

    /**
     * Puts a value under the name; a null value removes the name. Collections, maps and arrays
     * become JSONArrays and JSONObjects.
     */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // A null value removes the name; put NULL itself to keep the name with a JSON null.
        if (value == null) {
            map.remove(key);
        } else {
            // NaN and infinite Double or Float values are refused here; inside a collection or
            // array they are only checked when written.
            testValidity(value);
            map.put(key, wrap(value));
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, Boolean.valueOf(value));
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    /**
     * The value of the name, or null.
     */
    public Object opt(String key) {
        return key == null ? null : map.get(key);
    }

    /**
     * The value of the name; throws when the name is missing.
     */
    public Object get(String key) throws JSONException {
        Object o = opt(key);
        // Only a missing name throws; a stored NULL is returned.
        if (o == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return o;
    }

    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public int getInt(String key) throws JSONException {
        Object o = get(key);
        try {
            // Text values are parsed and truncated toward zero: "-2.7" gives -2.
            return o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object o = get(key);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object o = get(key);
        if (o instanceof JSONArray) {
            return (JSONArray) o;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
    }

    /**
     * The value of the name as a text, or the empty text when it is missing.
     */
    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object o = opt(key);
        // NULL reads as the default, the same as a missing name.
        return o == null || NULL.equals(o) ? defaultValue : o.toString();
    }

    public int optInt(String key, int defaultValue) {
        Object o = opt(key);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o != null) {
            try {
                // Unparseable text, NULL included, gives the default.
                return (int) Double.parseDouble(o.toString());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object o = opt(key);
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o != null) {
            String s = o.toString();
            // The texts "true" and "false" count in any case; any other value gives the default.
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return defaultValue;
    }

    public JSONObject optJSONObject(String key) {
        Object o = opt(key);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public JSONArray optJSONArray(String key) {
        Object o = opt(key);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    public boolean has(String key) {
        // True for a name holding NULL, though optString treats that name as missing.
        return map.containsKey(key);
    }

    /**
     * The names, in the order they were put.
     */
    public Iterator keys() {
        return map.keySet().iterator();
    }

    public int length() {
        return map.size();
    }

    /**
     * The entries as a map of plain Java values: JSONObjects become maps, JSONArrays lists,
     * NULL null.
     */
    public Map<String, Object> toMap() {
        // A HashMap, so the result loses the put order.
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), toJava(e.getValue()));
        }
        return result;
    }

    static Object toJava(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toMap();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toList();
        }
        // NULL and a raw null both become Java null.
        return NULL.equals(value) ? null : value;
    }

    /**
     * Turns collections, maps and arrays into JSONArrays and JSONObjects; leaves the rest.
     */
    static Object wrap(Object value) {
        // NULL is matched by identity; a raw null falls through and is returned as null.
        if (value instanceof JSONObject || value instanceof JSONArray || value == NULL) {
            return value;
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value);
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value);
        }
        // Arrays, primitive ones included, are read by reflection; elements go through put, so
        // null elements become NULL.
        if (value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0, len = Array.getLength(value); i < len; i++) {
                array.put(Array.get(value, i));
            }
            return array;
        }
        return value;
    }

    static void testValidity(Object o) throws JSONException {
        if (o instanceof Double && (((Double) o).isInfinite() || ((Double) o).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
        if (o instanceof Float && (((Float) o).isInfinite() || ((Float) o).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }

    /**
     * Turns a bare word of JSON text into its value: true, false, null, a number, or the text.
     */
    static Object stringToValue(String s) {
        if ("true".equalsIgnoreCase(s)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return Boolean.FALSE;
        }
        if ("null".equalsIgnoreCase(s)) {
            return NULL;
        }
        // s must not be empty, or charAt(0) throws.
        char b = s.charAt(0);
        // Only text starting like a number is tried; "0x10" fails to parse and stays text.
        if ((b >= '0' && b <= '9') || b == '-' || b == '.') {
            try {
                if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                    long l = Long.parseLong(s);
                    // Whole numbers that fit an int become Integer: "12" gives Integer 12,
                    // "3000000000" a Long.
                    if (l == (int) l) {
                        return Integer.valueOf((int) l);
                    }
                    return Long.valueOf(l);
                }
                // A decimal point or exponent gives a Double: "1e3" gives 1000.0.
                return Double.valueOf(s);
            } catch (NumberFormatException e) {
                return s;
            }
        }
        return s;
    }

    /**
     * The JSON text of a number; whole doubles lose their ".0".
     */
    static String numberToString(Number n) {
        String s = n.toString();
        // Only plain decimals are trimmed: 2.50 becomes 2.5 and 3.0 becomes 3, while 1.0E10 keeps
        // its form; the '.' check keeps the zeros of a whole number.
        if ((n instanceof Double || n instanceof Float) && s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * The text in double quotes, with the characters JSON needs escaped ("</" too, so the text
     * can stand inside an HTML script).
     */
    public static String quote(String string) {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder(string.length() + 4);
        sb.append('"');
        char b;
        // c starts at 0 and b trails it by one character, so the slash case can see a '<' just
        // before.
        char c = 0;
        for (int i = 0, len = string.length(); i < len; i++) {
            b = c;
            c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '/':
                    // Only the slash of "</" is escaped: "</script>" becomes "<\/script>"; other
                    // slashes stay.
                    if (b == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * The JSON text of any value.
     */
    public static String valueToString(Object value) throws JSONException {
        return valueToString(value, 0, 0);
    }

    static String valueToString(Object value, int indentFactor, int indent) throws JSONException {
        // A raw null and NULL both write as null.
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        if (value instanceof Number) {
            // A NaN or infinite number throws here, which makes toString() return null.
            testValidity(value);
            return numberToString((Number) value);
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof JSONObject) {
            return ((JSONObject) value).toString(indentFactor, indent);
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).toString(indentFactor, indent);
        }
        // A collection, map or array passed in directly is wrapped and written as JSON; any other
        // object becomes its quoted toString.
        Object wrapped = wrap(value);
        if (wrapped != value) {
            return valueToString(wrapped, indentFactor, indent);
        }
        return quote(value.toString());
    }

    /**
     * The compact JSON text, or null when a value cannot be written.
     */
    public String toString() {
        try {
            return toString(0, 0);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The JSON text indented by indentFactor spaces a level.
     */
    public String toString(int indentFactor) throws JSONException {
        return toString(indentFactor, 0);
    }

    /**
     * With indentFactor 2, {"a":1} prints as a brace, a line "  "a": 1", then a brace; the space
     * after the colon appears only when indenting.
     */
    String toString(int indentFactor, int indent) throws JSONException {
        if (map.isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        int newIndent = indent + indentFactor;
        boolean first = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            if (indentFactor > 0) {
                sb.append('\n');
                appendSpaces(sb, newIndent);
            }
            sb.append(quote(e.getKey())).append(':');
            if (indentFactor > 0) {
                sb.append(' ');
            }
            sb.append(valueToString(e.getValue(), indentFactor, newIndent));
        }
        if (indentFactor > 0) {
            sb.append('\n');
            appendSpaces(sb, indent);
        }
        return sb.append('}').toString();
    }

    static void appendSpaces(StringBuilder sb, int count) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    /**
     * Writes the compact JSON text to the writer.
     */
    public java.io.Writer write(java.io.Writer writer) throws JSONException {
        try {
            writer.write(toString(0, 0));
        } catch (java.io.IOException e) {
            throw new JSONException(e);
        }
        return writer;
    }

    public boolean equals(Object obj) {
        // Map equality ignores order, so the same entries put in another order still compare
        // equal.
        return obj instanceof JSONObject && ((JSONObject) obj).map.equals(map);
    }

    public int hashCode() {
        return map.hashCode();
    }
}
