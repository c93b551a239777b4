package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A parameter ($name) or a bare name: its value comes from the name spaces of the calculator,
 * which are asked for the name without its leading '$'.
 */
public class VariableNode extends Atom {
    /**
     * This is a per-thread counter rather than a flag. Nested parameter lookups keep it positive
     * until the outermost lookup ends.
     */
    private static final ThreadLocal<Integer> PARAMETER_LOOKUPS = new ThreadLocal<Integer>() {
        protected Integer initialValue() {
            return Integer.valueOf(0);
        }
    };

    private String name;
    private String text;

    public VariableNode(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public Object eval(CalculatorProvider calculator) {
        // Only text starting with '$' marks a parameter. The name passed to the calculator has no
        // '$'.
        boolean parameter = text != null && text.startsWith("$");
        if (parameter) {
            PARAMETER_LOOKUPS.set(Integer.valueOf(PARAMETER_LOOKUPS.get().intValue() + 1));
        }
        try {
            Object value = calculator.resolveVariable(name);
            return value == null ? Primitive.NULL : value;
        } finally {
            // The finally block restores the count even when resolving throws, so the thread is
            // not left marked as being in a lookup.
            if (parameter) {
                PARAMETER_LOOKUPS.set(Integer.valueOf(PARAMETER_LOOKUPS.get().intValue() - 1));
            }
        }
    }

    /**
     * Whether a parameter ($name) is being looked up on this thread: the columns of a data row
     * then do not answer to the name.
     */
    public static boolean isParameterLookup() {
        return PARAMETER_LOOKUPS.get().intValue() > 0;
    }

    public String toString() {
        return text;
    }
}
