package com.fr.stable.script;

/**
 * Turns the result of a formula into the value to show.
 */
public interface ValueConverter {

    /**
     * The default in CalculatorProviderContext returns the result unchanged.
     */
    Object result2Value(Object result);
}
