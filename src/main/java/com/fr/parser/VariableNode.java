package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A parameter ($name) or a bare name: its value comes from the name spaces of the calculator,
 * which are asked for the name without its leading '$'.
 */
public class VariableNode extends Atom {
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
        Object value = calculator.resolveVariable(name);
        return value == null ? Primitive.NULL : value;
    }

    public String toString() {
        return text;
    }
}
