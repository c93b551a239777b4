package com.fr.stable.script;

/**
 * Holds the value converter that the engine module sets.
 */
public class CalculatorProviderContext {
    /**
     * Results pass through unchanged until another converter is set.
     */
    private static ValueConverter valueConverter = new ValueConverter() {
        public Object result2Value(Object result) {
            return result;
        }
    };

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }

    public static void setValueConverter(ValueConverter converter) {
        // Null is ignored, so a converter is always present.
        if (converter != null) {
            valueConverter = converter;
        }
    }
}
