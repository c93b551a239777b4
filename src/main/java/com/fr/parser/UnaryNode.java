package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * Unary minus or plus.
 */
public class UnaryNode extends AbstractNode {
    private String op;
    private Node operand;

    public UnaryNode(String op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    protected Node[] children() {
        return new Node[]{operand};
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        Object value = operand.eval(calculator);
        // Unary plus returns the value unchanged, without number conversion: +"a" stays "a".
        if ("+".equals(op)) {
            return value;
        }
        // Minus is 0 - value, so it gets the same conversions as subtraction: -"3" gives -3, a
        // blank gives 0, and errors pass through.
        return Operators.binary("-", Integer.valueOf(0), value);
    }

    public String exString(CalculatorProvider calculator) {
        return op + operand.exString(calculator);
    }

    public String toString() {
        return op + operand;
    }
}
