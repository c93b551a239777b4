package com.fr.stable.script;

import com.fr.parser.ColumnRowLiteral;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;

import java.util.List;

/**
 * A cell or a range of cells in a formula: A1 or A1:B3. The value comes from the name spaces of
 * the calculator.
 */
public class ColumnRowRange extends Atom {
    private ColumnRowLiteral from;
    private ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * The range of the single cell cr.
     */
    public static ColumnRowRange columnRow2Range(ColumnRow cr) {
        return new ColumnRowRange(new ColumnRowLiteral(cr), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    /**
     * The other end of the range, null for a single cell.
     */
    public ColumnRowLiteral getTo() {
        return to;
    }

    public ColumnRowRange toColumnRowRange() {
        return this;
    }

    public Object eval(CalculatorProvider calculator) {
        Object value = calculator.resolveVariable(this);
        // An unknown range reads as Primitive.NULL rather than null.
        return value == null ? Primitive.NULL : value;
    }

    public void trav4HuntCRR(List list) {
        list.add(this);
    }

    public String exString(CalculatorProvider calculator) {
        // Without an ExTool set under ExTool.TAG the range is written as it stands.
        Object tool = calculator.getAttribute(ExTool.TAG);
        if (tool instanceof ExTool) {
            // The tool also records this range against the current cell while its createRelation
            // is on.
            return ((ExTool) tool).exColumnRowRange(calculator.getCurrentFromColumnRow(), this).toString();
        }
        return toString();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColumnRowRange)) {
            return false;
        }
        ColumnRowRange r = (ColumnRowRange) o;
        // Needs a non-null from; ends must match in order, so A1:B3 differs from B3:A1.
        return from.equals(r.from) && (to == null ? r.to == null : to.equals(r.to));
    }

    public int hashCode() {
        // Matches equals: a null to adds 0.
        return from.hashCode() * 17 + (to == null ? 0 : to.hashCode());
    }

    public String toString() {
        // e.g. A1:B3, or A1 alone when to is null.
        return to == null ? from.toString() : from.toString() + ":" + to.toString();
    }
}
