package com.fr.parser;

import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;

/**
 * One cell reference of a formula, such as A1.
 */
public class ColumnRowLiteral extends Atom {
    private ColumnRow target;

    public ColumnRowLiteral(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTargetColumnRow() {
        return target;
    }

    public Object eval(CalculatorProvider calculator) {
        // Resolved as a one-cell range whose end is null.
        Object value = calculator.resolveVariable(toColumnRowRange());
        return value == null ? Primitive.NULL : value;
    }

    public com.fr.stable.script.ColumnRowRange toColumnRowRange() {
        return new com.fr.stable.script.ColumnRowRange(this, null);
    }

    /**
     * Column letters of a 0-based column index: 0 is A, 26 is AA.
     */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // Bijective base 26 with no zero digit. Example: 27 gives c=28, m=1 'B', then c=1, m=0
        // 'A', so "AB".
        int c = column + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * 0-based column index of column letters: A is 0, AA is 26.
     */
    public static int columnIndex(String letters) {
        int c = 0;
        for (int i = 0; i < letters.length(); i++) {
            // Letters may be lower case. Example: "AB" gives 1, then 1*26+2=28, and 28-1=27. An
            // empty string gives -1.
            c = c * 26 + (Character.toUpperCase(letters.charAt(i)) - 'A' + 1);
        }
        return c - 1;
    }

    public boolean equals(Object o) {
        // Only column and row are compared.
        return o instanceof ColumnRowLiteral && ((ColumnRowLiteral) o).target.getColumn() == target.getColumn()
                && ((ColumnRowLiteral) o).target.getRow() == target.getRow();
    }

    public int hashCode() {
        return target.getColumn() * 31 + target.getRow();
    }

    public String toString() {
        // Rows are 0-based inside, so row 0 prints as 1.
        return columnName(target.getColumn()) + (target.getRow() + 1);
    }
}
