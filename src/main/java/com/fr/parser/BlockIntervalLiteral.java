package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * An atom of a named block (a report block of a form): blockName.A1, blockName.A1:B3 or
 * blockName.A1Dir. Its value comes from the name spaces of the calculator.
 */
public class BlockIntervalLiteral extends Atom {
    private String blockName;
    private Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }

    public Object eval(CalculatorProvider calculator) {
        // The calculator resolves the whole literal, block name included.
        Object value = calculator.resolveVariable(this);
        // An unresolved reference evaluates to Primitive.NULL, never to null.
        return value == null ? Primitive.NULL : value;
    }

    public String toString() {
        return blockName + "." + blockAtom;
    }
}
