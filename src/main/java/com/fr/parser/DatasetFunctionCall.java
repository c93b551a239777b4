package com.fr.parser;

import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A data set function: dsName.fnName(arg, ...), such as ds1.select(name). The arguments stay
 * unevaluated: the name space that knows the data set evaluates them row by row.
 */
public class DatasetFunctionCall extends AbstractNode {
    /**
     * Set once by the constructor and never changed here.
     */
    private String dsName;
    private String fnName;
    private Node[] arguments;

    public DatasetFunctionCall(String dsName, String fnName, Node[] arguments) {
        this.dsName = dsName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getDsName() {
        return dsName;
    }

    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    /**
     * The unevaluated arguments are the children, so NodeWalker also visits nodes inside a data
     * set call.
     */
    protected Node[] children() {
        return arguments;
    }

    public Object eval(CalculatorProvider calculator) {
        // The whole call is handed to the calculator to resolve. A null answer becomes
        // Primitive.NULL, so eval never returns null.
        Object value = calculator.resolveVariable(this);
        return value == null ? Primitive.NULL : value;
    }

    public String exString(CalculatorProvider calculator) {
        return dsName + "." + fnName + "(" + join(arguments, calculator) + ")";
    }

    public String toString() {
        return dsName + "." + fnName + "(" + join(arguments, null) + ")";
    }
}
