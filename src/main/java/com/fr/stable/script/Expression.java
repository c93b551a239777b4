package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A parsed formula: the root node and the text it came from.
 */
public class Expression implements Node {
    /**
     * Every call is delegated to this node; it must not be null, or each call fails.
     */
    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return root.eval(calculator);
    }

    public void trav4HuntSIL(List list) {
        root.trav4HuntSIL(list);
    }

    public void trav4HuntCRR(List list) {
        root.trav4HuntCRR(list);
    }

    public String exString(CalculatorProvider calculator) {
        return root.exString(calculator);
    }

    public String toString() {
        return root.toString();
    }
}
