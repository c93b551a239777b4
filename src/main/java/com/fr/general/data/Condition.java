package com.fr.general.data;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A condition on the rows of a data model or on a value.
 */
public interface Condition extends XMLable {

    /**
     * The rows among rowMap (all rows when null) that meet the condition; column is the column
     * whose value is the current value ($$$).
     */
    int[] evalTableData(DataModel model, int[] rowMap, int column, Calculator calculator);

    /**
     * Whether the value meets the condition.
     */
    boolean eval(Object value, Calculator calculator);

    /**
     * The names of the parameters the condition uses.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Redeclared so a Condition can be cloned through the interface type.
     */
    Object clone() throws CloneNotSupportedException;
}
