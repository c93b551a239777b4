package com.fr.base;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.parser.ColumnRowLiteral;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A formula of a cell or a parameter: its text begins with '='; the result of its last
 * calculation is kept.
 */
public abstract class BaseFormula implements FormulaProvider, XMLable, Cloneable {
    /**
     * Once set, always starts with '=', because every write goes through setContent;
     * getPureContent relies on that.
     */
    private String content;
    private Object result;
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

    protected BaseFormula() {
        // "=" is the empty formula, whose pure content is "".
        this("=");
    }

    protected BaseFormula(String content) {
        setContent(content);
    }

    /**
     * The builder of formulas from their text.
     */
    public static FormulaBuilder createFormulaBuilder() {
        return new FormulaBuilder();
    }

    /**
     * Builds a formula from its text, with or without its leading '='.
     */
    public static class FormulaBuilder {
        public BaseFormula build(String content) {
            return new Formula(content);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        if (content == null) {
            content = "";
        }
        // Example: "SUM(A1)" becomes "=SUM(A1)", "=A1" stays as it is, and null becomes "=". Only
        // one '=' is ever added, so "==A1" is kept unchanged.
        this.content = content.startsWith("=") ? content : "=" + content;
    }

    public String getPureContent() {
        // Never fails, since content always holds at least the leading '='.
        return content.substring(1);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Whether the result stays in the result report instead of the formula.
     */
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    public void setReserveInResult(boolean reserveInResult) {
        this.reserveInResult = reserveInResult;
    }

    /**
     * Whether the formula stays (and is calculated again) in write and analysis previews.
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    public Object evalValue(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.evalValue(getContent());
    }

    /**
     * Every cell of the ranges that the formula refers to.
     */
    public ColumnRow[] getRelatedColumnRows() {
        ColumnRowRange[] ranges = Calculator.relatedColumnRowRangeArray(getContent());
        List<ColumnRow> list = new ArrayList<ColumnRow>();
        for (int i = 0; i < ranges.length; i++) {
            ColumnRow from = ranges[i].getFrom().getTargetColumnRow();
            // A range without an end is a single cell.
            if (ranges[i].getTo() == null) {
                list.add(from);
                continue;
            }
            ColumnRow to = ranges[i].getTo().getTargetColumnRow();
            // Using min and max makes a range written backwards, like B2:A1, give the same cells
            // as A1:B2. Cells are added column by column: A1, A2, B1, B2. Repeats across ranges
            // are kept.
            for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
                for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
                    list.add(ColumnRow.valueOf(c, r));
                }
            }
        }
        return list.toArray(new ColumnRow[list.size()]);
    }

    /**
     * Moves the cell references of the formula after rows or columns were inserted or removed.
     */
    public void modColumnRow(final MOD_COLUMN_ROW mod) {
        Calculator calculator = Calculator.createCalculator();
        // Every reference in the statement is passed through mod. A range without an end keeps a
        // null end, so single cells stay single cells.
        calculator.setAttribute(ExTool.TAG, new ExTool() {
            public ColumnRowRange exColumnRowRange(ColumnRow cellKey, ColumnRowRange range) {
                ColumnRowLiteral from = new ColumnRowLiteral(mod.mod_columnrow(range.getFrom().getTargetColumnRow()));
                ColumnRowLiteral to = range.getTo() == null ? null
                        : new ColumnRowLiteral(mod.mod_columnrow(range.getTo().getTargetColumnRow()));
                return new ColumnRowRange(from, to);
            }
        });
        // Goes back through setContent, so the '=' rule still holds on the rewritten text.
        setContent(calculator.exStatement(null, getContent()));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("Attributes".equals(reader.getTagName())) {
                // Missing attributes fall back to the same defaults as the field initial values.
                this.reserveInResult = reader.getAttrAsBoolean("reserveInResult", false);
                this.reserveOnWriteOrAnaly = reader.getAttrAsBoolean("reserveOnWriteOrAnaly", true);
                String text = reader.getElementValue();
                // A missing element text keeps the current content.
                if (text != null) {
                    setContent(text);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("reserveInResult", reserveInResult)
                .attr("reserveOnWriteOrAnaly", reserveOnWriteOrAnaly).textNode(content).end();
    }

    public Object clone() throws CloneNotSupportedException {
        BaseFormula cloned = (BaseFormula) super.clone();
        // The last result is not carried into the copy, so the copy must be calculated again. All
        // other fields are copied as by Object.clone.
        cloned.result = null;
        return cloned;
    }

    public boolean equals(Object o) {
        // Only the class and the text count; the result and both flags are ignored. Subclasses
        // never equal each other, even with the same text.
        return o != null && o.getClass() == getClass() && content.equals(((BaseFormula) o).content);
    }

    public int hashCode() {
        return content.hashCode();
    }

    public String toString() {
        return content;
    }
}
