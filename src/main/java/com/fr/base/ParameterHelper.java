package com.fr.base;

import com.fr.stable.ParameterProvider;

/**
 * Helpers over parameters.
 */
public class ParameterHelper {

    private ParameterHelper() {
    }

    /**
     * Puts the parameter values into the text: each ${name} (name compared ignoring case) is
     * replaced by the text of the value of the parameter, a formula by its result; an unknown
     * name by nothing.
     */
    public static String analyzeCurrentContextTableData4Templatee(String text, ParameterProvider[] parameters) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = text.indexOf("${", pos);
            int end = start < 0 ? -1 : text.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(text.substring(pos));
                return sb.toString();
            }
            sb.append(text, pos, start);
            sb.append(valueText(text.substring(start + 2, end).trim(), parameters));
            pos = end + 1;
        }
    }

    private static String valueText(String name, ParameterProvider[] parameters) {
        if (parameters == null) {
            return "";
        }
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] != null && name.equalsIgnoreCase(parameters[i].getName())) {
                Object value = parameters[i].getValue();
                if (value instanceof BaseFormula) {
                    value = ((BaseFormula) value).getResult();
                }
                return value == null ? "" : value.toString();
            }
        }
        return "";
    }
}
