package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An operator between two operands: arithmetic, comparison or '&amp;'.
 */
public class BinaryNode extends AbstractNode {
    private String op;
    private Node left;
    private Node right;

    public BinaryNode(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    protected Node[] children() {
        // A new array is built on every call.
        return new Node[]{left, right};
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Both operands are always evaluated, left first, before the operator is applied; nothing
        // short-circuits.
        return Operators.binary(op, left.eval(calculator), right.eval(calculator));
    }

    public String exString(CalculatorProvider calculator) {
        return left.exString(calculator) + " " + op + " " + right.exString(calculator);
    }

    public String toString() {
        return left + " " + op + " " + right;
    }
}
