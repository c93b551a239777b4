package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * A plain name used as the atom of a block, such as A1Dir in block.A1Dir.
 */
public class NameAtom extends Atom {
    private String name;

    public NameAtom(String name) {
        this.name = name;
    }

    public Object eval(CalculatorProvider calculator) {
        // Resolved as a plain variable name. A null answer becomes Primitive.NULL.
        Object value = calculator.resolveVariable(name);
        return value == null ? Primitive.NULL : value;
    }

    public String toString() {
        return name;
    }
}
