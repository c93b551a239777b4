package com.fr.parser;

import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A number, string, boolean or null written in the formula.
 */
public class ConstantNode extends Atom {
    private Object value;
    private String text;

    public ConstantNode(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object eval(CalculatorProvider calculator) {
        return value;
    }

    public String toString() {
        // The source text, when kept, is printed as written.
        if (text != null) {
            return text;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. Example: a"b prints as "a\"b".
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
