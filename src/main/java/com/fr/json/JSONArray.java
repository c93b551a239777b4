package com.fr.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array: an ordered list of JSON values.
 */
public class JSONArray {

    private final List<Object> list;

    public JSONArray() {
        list = new ArrayList<Object>();
    }

    /**
     * Reads a JSON array text like [1,"a"].
     */
    public JSONArray(String source) throws JSONException {
        this(new JSONTokener(source));
    }

    /**
     * A JSON array of the elements of the collection.
     */
    public JSONArray(Collection collection) {
        this();
        if (collection != null) {
            for (Iterator it = collection.iterator(); it.hasNext(); ) {
                list.add(JSONObject.wrap(it.next()));
            }
        }
    }

    /**
     * A JSON array of the elements of a Java array (of objects or of primitives).
     */
    public JSONArray(Object array) throws JSONException {
        this();
        // A non-array object becomes a one-element array; null gives an empty one.
        if (array != null && array.getClass().isArray()) {
            for (int i = 0, len = Array.getLength(array); i < len; i++) {
                list.add(JSONObject.wrap(Array.get(array, i)));
            }
        } else if (array != null) {
            list.add(JSONObject.wrap(array));
        }
    }

    JSONArray(JSONTokener x) throws JSONException {
        this();
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        // An empty text [] ends here with no elements.
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        while (true) {
            char c = x.nextClean();
            // A comma with no value before it adds NULL: [,1] reads as [null,1].
            if (c == ',') {
                x.back();
                list.add(JSONObject.NULL);
            } else {
                x.back();
                list.add(x.nextValue());
            }
            c = x.nextClean();
            if (c == ']') {
                return;
            }
            // A semicolon separates like a comma.
            if (c != ',' && c != ';') {
                throw x.syntaxError("Expected a ',' or ']'");
            }
            // A trailing comma is allowed: [1,] reads as [1].
            if (x.nextClean() == ']') {
                return;
            }
            x.back();
        }
    }

    /**
     * A new empty JSON array.
     */
    public static JSONArray create() {
        return new JSONArray();
    }

    /**
     * Adds a value at the end (null becomes NULL).
     */
    public JSONArray put(Object value) {
        // Storing NULL instead of null lets get tell a JSON null from a missing index.
        list.add(value == null ? JSONObject.NULL : JSONObject.wrap(value));
        return this;
    }

    public JSONArray put(int value) {
        return put(Integer.valueOf(value));
    }

    /**
     * Puts a value at index, filling the gap with NULL.
     */
    public JSONArray put(int index, Object value) throws JSONException {
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        Object v = value == null ? JSONObject.NULL : JSONObject.wrap(value);
        if (index < list.size()) {
            list.set(index, v);
        } else {
            // Gaps are padded with NULL: put(3, x) on an empty array gives [null,null,null,x].
            while (index > list.size()) {
                list.add(JSONObject.NULL);
            }
            list.add(v);
        }
        return this;
    }

    public int length() {
        return list.size();
    }

    /**
     * The value at index, or null.
     */
    public Object opt(int index) {
        return index < 0 || index >= list.size() ? null : list.get(index);
    }

    /**
     * The value at index; throws when there is none.
     */
    public Object get(int index) throws JSONException {
        Object o = opt(index);
        // Only a missing entry throws; a stored NULL is returned as is.
        if (o == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return o;
    }

    public String getString(int index) throws JSONException {
        return get(index).toString();
    }

    public int getInt(int index) throws JSONException {
        Object o = get(index);
        try {
            // Other values are parsed as text and truncated: "2.9" gives 2; NULL throws.
            return o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("JSONArray[" + index + "] is not a number.");
        }
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object o = get(index);
        if (o instanceof JSONObject) {
            return (JSONObject) o;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    public String optString(int index) {
        Object o = opt(index);
        // NULL reads as the empty text, like a missing index.
        return o == null || JSONObject.NULL.equals(o) ? "" : o.toString();
    }

    public int optInt(int index) {
        Object o = opt(index);
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o != null) {
            try {
                // Text is parsed and truncated; unparseable text, NULL included, gives 0.
                return (int) Double.parseDouble(o.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public JSONObject optJSONObject(int index) {
        Object o = opt(index);
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    /**
     * The values as plain Java values: JSONObjects become maps, JSONArrays lists, NULL null.
     */
    public List<Object> toList() {
        List<Object> result = new ArrayList<Object>(list.size());
        for (Object o : list) {
            result.add(JSONObject.toJava(o));
        }
        return result;
    }

    /**
     * The compact JSON text, or null when a value cannot be written.
     */
    public String toString() {
        try {
            // A NaN or infinite number anywhere makes this return null.
            return toString(0, 0);
        } catch (JSONException e) {
            return null;
        }
    }

    public String toString(int indentFactor) throws JSONException {
        return toString(indentFactor, 0);
    }

    String toString(int indentFactor, int indent) throws JSONException {
        if (list.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        int newIndent = indent + indentFactor;
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // With indentFactor 0 everything is on one line; with 2, each element of [1,2] gets
            // its own line, two spaces in.
            if (indentFactor > 0) {
                sb.append('\n');
                JSONObject.appendSpaces(sb, newIndent);
            }
            sb.append(JSONObject.valueToString(list.get(i), indentFactor, newIndent));
        }
        if (indentFactor > 0) {
            sb.append('\n');
            JSONObject.appendSpaces(sb, indent);
        }
        return sb.append(']').toString();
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
        // Element-by-element comparison, so order matters.
        return obj instanceof JSONArray && ((JSONArray) obj).list.equals(list);
    }

    public int hashCode() {
        return list.hashCode();
    }
}
