package com.fr.base;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;

/**
 * The formula of a cell of a result report. Its transfer content is the formula as moved to the
 * cell (its references rewritten for the place of the cell); it is what is calculated again.
 */
public class ResultFormula extends Formula {
    private String transferContent;
    private boolean executed = false;

    public ResultFormula() {
        super();
    }

    /**
     * Copies the content, the two reserve flags and the result. The transfer content stays unset,
     * so it falls back to the content, and executed starts false.
     */
    public ResultFormula(BaseFormula formula) {
        super(formula.getContent());
        setReserveInResult(formula.isReserveInResult());
        setReserveOnWriteOrAnaly(formula.isReserveOnWriteOrAnaly());
        setResult(formula.getResult());
    }

    /**
     * The formula to calculate, with its leading '='; the content when none was set.
     */
    public String getTransferContent() {
        return transferContent == null ? getContent() : transferContent;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    /**
     * Marks the result as calculated: recalculating the whole sheet keeps it.
     */
    public void setExecuted() {
        this.executed = true;
    }

    public boolean isExecuted() {
        return executed;
    }

    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        // Calculates the transfer content, not the content.
        return calculator.evalValue(getTransferContent());
    }

    public Object clone() throws CloneNotSupportedException {
        ResultFormula cloned = (ResultFormula) super.clone();
        // A clone starts uncalculated, so it is calculated again even when this one was marked
        // executed.
        cloned.executed = false;
        return cloned;
    }
}
