package com.fr.stable.fun;

/**
 * Helpers of the function processors.
 */
public class FunctionHelper {

    /**
     * Only static helpers, so no instances.
     */
    private FunctionHelper() {
    }

    /**
     * The id of the function with that name: the same name always gives the same id.
     */
    public static int generateFunctionID(String name) {
        // Masking the sign bit keeps ids non-negative; null gives 0.
        return name == null ? 0 : name.hashCode() & Integer.MAX_VALUE;
    }
}
