package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An array written as [a, b, c]: its value is an FArray.
 */
public class ArrayNode extends AbstractNode {
    private Node[] items;

    public ArrayNode(Node[] items) {
        this.items = items;
    }

    protected Node[] children() {
        return items;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        FArray array = new FArray();
        for (int i = 0; i < items.length; i++) {
            // Items are evaluated left to right; a UtilEvalError from one item stops the rest.
            array.add(items[i].eval(calculator));
        }
        return array;
    }

    public String exString(CalculatorProvider calculator) {
        return "[" + join(items, calculator) + "]";
    }

    public String toString() {
        return "[" + join(items, null) + "]";
    }
}
