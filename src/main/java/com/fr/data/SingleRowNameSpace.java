package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.VariableNode;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * The name space of one row of a data model: a column name (compared ignoring case) resolves
 * to the value of the row, and "$$$" to the current value; a parameter ($name) is never a column.
 */
public class SingleRowNameSpace extends AbstractNameSpace {
    /**
     * The name that resolves to the current value rather than a column.
     */
    private static final String CURRENT_VALUE = "$$";

    private DataModel model;
    private int rowIndex;
    private Object value;

    public SingleRowNameSpace(DataModel model, int rowIndex, Object value) {
        this.model = model;
        this.rowIndex = rowIndex;
        this.value = value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        if (!(var instanceof String)) {
            // Only names given as text can resolve here.
            return null;
        }
        if (CURRENT_VALUE.equals(var)) {
            return value;
        }
        // With no model, a negative row (as FormulaCondition.eval uses), or while a parameter is
        // being looked up, only the current value resolves.
        if (model == null || rowIndex < 0 || VariableNode.isParameterLookup()) {
            return null;
        }
        try {
            int count = model.getColumnCount();
            // The first column whose name matches, ignoring case, wins.
            for (int i = 0; i < count; i++) {
                if (((String) var).equalsIgnoreCase(model.getColumnName(i))) {
                    return model.getValueAt(rowIndex, i);
                }
            }
        } catch (TableDataException e) {
            // A failing data model makes the name unresolved instead of failing the formula.
            return null;
        }
        return null;
    }
}
