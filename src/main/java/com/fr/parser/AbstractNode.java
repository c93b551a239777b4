package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.List;

/**
 * A node with child nodes: the traversals visit the children.
 */
public abstract class AbstractNode implements Node {

    /**
     * The child nodes, in order.
     */
    protected abstract Node[] children();

    /**
     * Visits children in the order children() returns them. children() must return a non-null
     * array without null entries.
     */
    public void trav4HuntSIL(List list) {
        Node[] nodes = children();
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].trav4HuntSIL(list);
        }
    }

    public void trav4HuntCRR(List list) {
        Node[] nodes = children();
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].trav4HuntCRR(list);
        }
    }

    /**
     * Joins the formula text of the nodes with commas.
     */
    protected static String join(Node[] nodes, CalculatorProvider calculator) {
        // Example: nodes 1 and 2 give "1, 2".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Without a calculator each node's plain toString is used.
            sb.append(calculator == null ? nodes[i].toString() : nodes[i].exString(calculator));
        }
        return sb.toString();
    }
}
