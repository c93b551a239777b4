package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseFormula;
import com.fr.general.data.EvalFormulaAction;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;

/**
 * Base of the highlight actions.
 */
public abstract class AbstractHighlightAction implements HighlightAction {

    /**
     * The value an action gives to the cell: a formula is evaluated with the cell value as the
     * current value ($$$); with EVAL_STRING a text starting with "=" is evaluated too; any other
     * object is the value itself.
     */
    protected Object getActionResult(CellElement element, Calculator calculator, EvalFormulaAction evalAction, Object obj) {
        String statement = null;
        if (obj instanceof BaseFormula) {
            statement = ((BaseFormula) obj).getPureContent();
        } else if (evalAction == EvalFormulaAction.EVAL_STRING && obj instanceof String
                && ((String) obj).startsWith("=")) {
            // The leading "=" is dropped. A BaseFormula is used by its pure content as it is.
            statement = ((String) obj).substring(1);
        }
        // Without a calculator, or when obj is neither formula nor "=" text, the object is
        // returned as it is.
        if (statement == null || calculator == null) {
            return obj;
        }
        // The cell value becomes the current value for the statement. The namespace is removed in
        // finally, so it never stays on the calculator, even when evaluation fails.
        CurrentValueNameSpace ns = new CurrentValueNameSpace(element.getValue());
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(statement);
        } catch (UtilEvalError e) {
            // An evaluation error gives back the original object, formula or text.
            return obj;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public void analyzeCorrelative(CalculatorProvider expProvider, ExTool et, ColumnRow cellKey) {
        // a plain action refers to no cell
    }

    public String[] dependence(CalculatorProvider cp) {
        return new String[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Any two actions of the same class are equal. hashCode uses the class too, so the two
        // agree.
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
