package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.data.SingleRowNameSpace;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition written as a formula: a row (or value) meets it when the formula is true. In the
 * formula the columns of the row are names and "$$$" is the current value.
 */
public class FormulaCondition implements Condition {
    private String formula;

    public FormulaCondition() {
    }

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public int[] evalTableData(DataModel model, int[] rowMap, int column, Calculator calculator) {
        int[] rows = rowMap;
        try {
            // A null row map means every row, in order: 3 rows give {0, 1, 2}.
            if (rows == null) {
                rows = new int[model.getRowCount()];
                for (int i = 0; i < rows.length; i++) {
                    rows[i] = i;
                }
            }
            List<Integer> kept = new ArrayList<Integer>();
            SingleRowNameSpace ns = new SingleRowNameSpace(model, -1, null);
            // One name space is pushed for all rows and moved from row to row. The finally removes
            // it even when evaluation fails.
            calculator.pushNameSpace(ns);
            try {
                for (int i = 0; i < rows.length; i++) {
                    ns.setRowIndex(rows[i]);
                    // With a negative column there is no current value.
                    ns.setValue(column < 0 ? null : model.getValueAt(rows[i], column));
                    // For example, rows {4, 1, 7} where the formula is true on 4 and 7 give {4,
                    // 7}; the order of the row map is kept.
                    if (isTrue(calculator)) {
                        kept.add(Integer.valueOf(rows[i]));
                    }
                }
            } finally {
                calculator.removeNameSpace(ns);
            }
            int[] result = new int[kept.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = kept.get(i).intValue();
            }
            return result;
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // A failing data model keeps no rows at all.
            return new int[0];
        }
    }

    public boolean eval(Object value, Calculator calculator) {
        // No model and row -1: only the current value resolves, not columns.
        SingleRowNameSpace ns = new SingleRowNameSpace(null, -1, value);
        calculator.pushNameSpace(ns);
        try {
            return isTrue(calculator);
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    private boolean isTrue(Calculator calculator) {
        if (formula == null || formula.trim().length() == 0) {
            // An empty formula accepts every row and value.
            return true;
        }
        try {
            return Boolean.TRUE.equals(calculator.evalValue(formula));
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            // A failing formula is logged and counts as false, so that row is dropped.
            return false;
        }
    }

    public String[] dependence(CalculatorProvider calculator) {
        // The names the formula depends on; none when there is no formula.
        return formula == null ? new String[0] : BaseScriptUtils.getDependenceByFormula(formula);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            this.formula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "(" + (formula == null ? "" : formula) + ")";
    }
}
