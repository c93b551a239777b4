package com.fr.script;

import com.fr.stable.script.Function;

/**
 * Base of the formula functions: it holds the calculator that runs the function.
 */
public abstract class AbstractFunction implements Function, Cloneable {
    private Calculator calculator;

    public Calculator getCalculator() {
        return calculator;
    }

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * The kind of the function; a function that does not say is OTHER.
     */
    public Function.Type getType() {
        return OTHER;
    }

    /**
     * Description in Chinese; the function without one has none.
     */
    public String getCN() {
        return "";
    }

    /**
     * Description in English; the function without one has none.
     */
    public String getEN() {
        return "";
    }

    /**
     * Shallow copy: the clone shares the calculator of the original until setCalculator is called
     * on it.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
