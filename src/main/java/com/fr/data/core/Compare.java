package com.fr.data.core;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.parser.Operators;

/**
 * A comparison of a value with a fixed value: {"op": n, "value": v} where op is one of the
 * constants below.
 */
public class Compare {
    /**
     * These numbers are the op codes stored in the JSON; changing one changes how stored
     * comparisons are read.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int BEGIN_WITH = 6;
    public static final int NOT_BEGIN_WITH = 7;
    public static final int END_WITH = 8;
    public static final int NOT_END_WITH = 9;
    public static final int CONTAINS = 10;
    public static final int NOT_CONTAIN = 11;

    private int op = EQUALS;
    private Object value;

    public Compare() {
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing op means EQUALS.
        this.op = jo.optInt("op", EQUALS);
        this.value = jo.opt("value");
    }

    /**
     * The comparison as {"op": n, "value": v}, as parseJSON reads it.
     */
    public JSONObject createJSON() throws JSONException {
        return new JSONObject().put("op", op).put("value", value);
    }

    /**
     * Whether o compares with the value as op says.
     */
    public boolean eval(Object o) {
        // The text forms are used only by the begin, end and contain tests; order tests use
        // Operators.compare.
        String text = Operators.toText(o);
        String v = Operators.toText(value);
        switch (op) {
            case EQUALS:
                return Operators.compare(o, value) == 0;
            case NOT_EQUAL:
                return Operators.compare(o, value) != 0;
            case GREATER:
                return Operators.compare(o, value) > 0;
            case GREATER_OR_EQUAL:
                return Operators.compare(o, value) >= 0;
            case LESS:
                return Operators.compare(o, value) < 0;
            case LESS_OR_EQUAL:
                return Operators.compare(o, value) <= 0;
            case BEGIN_WITH:
                return text.startsWith(v);
            case NOT_BEGIN_WITH:
                return !text.startsWith(v);
            case END_WITH:
                return text.endsWith(v);
            case NOT_END_WITH:
                return !text.endsWith(v);
            case CONTAINS:
                return text.contains(v);
            case NOT_CONTAIN:
                return !text.contains(v);
            default:
                // An unknown op code matches nothing.
                return false;
        }
    }
}
