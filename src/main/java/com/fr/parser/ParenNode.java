package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An expression in parentheses.
 */
public class ParenNode extends AbstractNode {
    private Node inner;

    public ParenNode(Node inner) {
        this.inner = inner;
    }

    /**
     * Parentheses are kept as a node so that toString and exString reproduce them. eval just
     * returns the inner value.
     */
    protected Node[] children() {
        return new Node[]{inner};
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return inner.eval(calculator);
    }

    public String exString(CalculatorProvider calculator) {
        return "(" + inner.exString(calculator) + ")";
    }

    public String toString() {
        return "(" + inner + ")";
    }
}
