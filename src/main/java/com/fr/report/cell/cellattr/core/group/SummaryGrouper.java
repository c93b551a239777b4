package com.fr.report.cell.cellattr.core.group;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.math.BigDecimal;

/**
 * Summarizes all the rows into one group whose value is a function (sum, count, average, max,
 * min) of the values of the column.
 */
public class SummaryGrouper extends RecordGrouper {

    /**
     * Summing is the default, both for a new grouper and for an absent or unknown name in XML.
     */
    private SummaryFunction function = new SumFunction();

    public SummaryGrouper() {
    }

    public SummaryFunction getFunction() {
        return function;
    }

    public Group[] group(DataModel data, int column, int[] rowIndexes, Calculator cal) {
        int[] rows = rowIndexes == null ? allRows(data) : rowIndexes;
        if (column < 0) {
            // Same as the base: a negative column gives one group of all the rows, without value.
            return new Group[]{new Group(null, rows)};
        }
        Object[] values = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            values[i] = valueAt(data, rows[i], column);
        }
        // All the rows form one group. Its value is the summary, not a value of the column.
        return new Group[]{new Group(function.summarize(values), rows)};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FN".equals(reader.getTagName())) {
            // An absent name, or one not listed below, reads as SUM.
            String name = reader.getAttrAsString("name", "SUM");
            if ("COUNT".equals(name)) {
                function = new CountFunction();
            } else if ("AVERAGE".equals(name)) {
                function = new AverageFunction();
            } else if ("MAX".equals(name)) {
                function = new MaxFunction();
            } else if ("MIN".equals(name)) {
                function = new MinFunction();
            } else {
                function = new SumFunction();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The name comes from the class: SumFunction gives "SUM", AverageFunction "AVERAGE".
        // function is only ever one of the five classes below, whose names all end in Function.
        // readXML takes back exactly these names, so renaming a class changes the XML.
        String name = function.getClass().getSimpleName();
        writer.startTAG("FN").attr("name", name.substring(0, name.length() - "Function".length()).toUpperCase()).end();
    }

    public boolean equals(Object obj) {
        // Equal when the function classes match. The functions hold no state.
        return obj instanceof SummaryGrouper && ((SummaryGrouper) obj).function.getClass() == function.getClass();
    }

    public int hashCode() {
        return function.getClass().hashCode();
    }

    /**
     * A function of the values of a column.
     */
    public interface SummaryFunction {
        Object summarize(Object[] values);
    }

    /**
     * A Number goes through its text, so the Double 0.1 becomes exactly 0.1. Other objects are
     * parsed after trimming, so " 12.5 " gives 12.5. Text that does not parse gives null, as null
     * does, and the functions skip it.
     */
    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value != null) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static class SumFunction implements SummaryFunction {
        public Object summarize(Object[] values) {
            // Values that are null or not numbers are skipped. No numbers give 0.
            BigDecimal sum = BigDecimal.ZERO;
            for (int i = 0; i < values.length; i++) {
                BigDecimal n = number(values[i]);
                if (n != null) {
                    sum = sum.add(n);
                }
            }
            return sum;
        }
    }

    public static class CountFunction implements SummaryFunction {
        public Object summarize(Object[] values) {
            int count = 0;
            for (int i = 0; i < values.length; i++) {
                // Counts every non-null value, numeric or not: 1, "x", null give 2.
                if (values[i] != null) {
                    count++;
                }
            }
            return Integer.valueOf(count);
        }
    }

    public static class AverageFunction implements SummaryFunction {
        public Object summarize(Object[] values) {
            BigDecimal sum = BigDecimal.ZERO;
            int count = 0;
            for (int i = 0; i < values.length; i++) {
                BigDecimal n = number(values[i]);
                if (n != null) {
                    sum = sum.add(n);
                    count++;
                }
            }
            // No numbers give 0. Otherwise the result has 10 decimal places, rounded half up, with
            // trailing zeros dropped: 1 and 2 give 1.5; 1, 1 and 2 give 1.3333333333; 10 and 30
            // give 2E+1.
            return count == 0 ? BigDecimal.ZERO : sum.divide(BigDecimal.valueOf(count), 10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        }
    }

    public static class MaxFunction implements SummaryFunction {
        public Object summarize(Object[] values) {
            // Stays null when no value is a number. So max and min of no numbers are null, where
            // sum gives 0.
            BigDecimal max = null;
            for (int i = 0; i < values.length; i++) {
                BigDecimal n = number(values[i]);
                if (n != null && (max == null || n.compareTo(max) > 0)) {
                    max = n;
                }
            }
            return max;
        }
    }

    public static class MinFunction implements SummaryFunction {
        public Object summarize(Object[] values) {
            BigDecimal min = null;
            for (int i = 0; i < values.length; i++) {
                BigDecimal n = number(values[i]);
                if (n != null && (min == null || n.compareTo(min) < 0)) {
                    min = n;
                }
            }
            return min;
        }
    }
}
