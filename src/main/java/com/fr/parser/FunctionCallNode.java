package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A function call NAME(arg, ...): the arguments are evaluated and handed to the function that
 * the calculator finds for the name.
 */
public class FunctionCallNode extends AbstractNode {
    private String name;
    private Node[] arguments;

    public FunctionCallNode(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    protected Node[] children() {
        return arguments;
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        // Only a Calculator can resolve functions. Any other provider, or an unknown name, gives
        // ERROR_NAME before any argument is evaluated.
        Function function = calculator instanceof Calculator ? ((Calculator) calculator).resolveFunction(name) : null;
        if (function == null) {
            return Primitive.ERROR_NAME;
        }
        Object[] args = new Object[arguments.length];
        // All arguments are evaluated eagerly, left to right, before the function runs.
        for (int i = 0; i < args.length; i++) {
            args[i] = arguments[i].eval(calculator);
        }
        function.setCalculator((Calculator) calculator);
        try {
            return function.run(args);
        } catch (RuntimeException e) {
            throw new UtilEvalError(name + ": " + e);
        }
    }

    public String exString(CalculatorProvider calculator) {
        return name + "(" + join(arguments, calculator) + ")";
    }

    public String toString() {
        return name + "(" + join(arguments, null) + ")";
    }
}
