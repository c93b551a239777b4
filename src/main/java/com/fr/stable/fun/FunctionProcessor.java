package com.fr.stable.fun;

/**
 * A function (feature) of the product that can be recorded when it is used.
 */
public interface FunctionProcessor {

    /**
     * Key under which the uses of this function are counted.
     */
    int getId();

    String getLocaleKey();

    /**
     * Records one use of the function.
     */
    void recordFunction(FunctionProcessor function);
}
