package com.fr.stable.script;

/**
 * A key of a calculator attribute, compared by identity.
 */
public class CalculatorKey {
    private String name;

    /**
     * Keys come only from createKey, and two keys with one name stay unequal.
     */
    private CalculatorKey(String name) {
        this.name = name;
    }

    public static CalculatorKey createKey(String name) {
        return new CalculatorKey(name);
    }

    public String toString() {
        return name;
    }
}
