package com.fr.report.cell;

import com.fr.base.BaseFormula;
import com.fr.general.FArray;
import com.fr.stable.script.ValueConverter;

/**
 * Turns formula results that are cells into their values (formulas into their results), element by
 * element for arrays.
 */
public class CellElementValueConverter implements ValueConverter {

    public Object result2Value(Object result) {
        // Arrays are converted element by element and recursively, so nested arrays keep their
        // shape and only their leaves are turned into values.
        if (result instanceof FArray) {
            FArray array = (FArray) result;
            FArray values = new FArray();
            for (int i = 0; i < array.length(); i++) {
                values.add(result2Value(array.elementAt(i)));
            }
            return values;
        }
        if (result instanceof CellElement) {
            Object value = ((CellElement) result).getValue();
            // A cell holding a formula yields the formula's result, not the formula.
            if (value instanceof BaseFormula) {
                return ((BaseFormula) value).getResult();
            }
            return value;
        }
        return result;
    }
}
