package com.fr.data.util.function;

import com.fr.data.SingleRowNameSpace;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.ConstantNode;
import com.fr.parser.DatasetFunctionCall;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the data set functions of formulas, dsName.fn(args):
 * <ul>
 * <li>select(result, condition, asc, sortKey) and group(...) (distinct values): the rows of the
 * data set, each result evaluated for its row;</li>
 * <li>xselect / xgroup: the same over the cross (column) direction;</li>
 * <li>filter(result, column, value): the results of the rows whose column holds value;</li>
 * <li>column(c): the values of a column; value(row, column): one value (both from 1, a column
 * also by name);</li>
 * <li>getColumnCount() and getColumnName(c).</li>
 * </ul>
 * The subclasses say where the data set rows come from.
 */
public abstract class DataSetFunction {
    public static final char SELECT_MARK = 'S';
    public static final char GROUP_MARK = 'G';

    /**
     * The value of the data set function, null when it is unknown.
     */
    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        String name = call.getDsName();
        Node[] nodes = call.getArguments();
        // Function names match in any case: Select, SELECT and select are the same.
        String fn = call.getFnName().toLowerCase();
        if ("select".equals(fn)) {
            return resolveFunction(name, nodes, SELECT_MARK);
        }
        if ("group".equals(fn)) {
            return resolveFunction(name, nodes, GROUP_MARK);
        }
        if ("xselect".equals(fn)) {
            return resolveXFunction(name, nodes, SELECT_MARK);
        }
        if ("xgroup".equals(fn)) {
            return resolveXFunction(name, nodes, GROUP_MARK);
        }
        if ("filter".equals(fn)) {
            // filter takes no mark and is resolved by the two-argument overload.
            return resolveFunction(name, nodes);
        }
        if ("column".equals(fn) || "getcolumn".equals(fn)) {
            return resolveColumn(name, nodes);
        }
        if ("value".equals(fn) || "getvalue".equals(fn)) {
            return resolveValue(name, nodes);
        }
        if ("getcolumncount".equals(fn) || "columncount".equals(fn)) {
            return resolveColumnCount(name, nodes);
        }
        if ("getcolumnname".equals(fn) || "columnname".equals(fn)) {
            return resolveColumnName(name, nodes);
        }
        // An unknown function name gives null, the same as an unknown value.
        return null;
    }

    public abstract Object resolveFunction(String name, Node[] nodes);

    public abstract Object resolveFunction(String name, Node[] nodes, char mark_type);

    public abstract Object resolveXFunction(String name, Node[] nodes, char mark_type);

    public abstract Object resolveColumnCount(String name, Node[] nodes);

    public abstract Object resolveColumnName(String name, Node[] nodes);

    public abstract Object resolveColumn(String name, Node[] nodes);

    public abstract Object resolveValue(String name, Node[] nodes);

    /**
     * The rows among rows whose value in the column (the value of columnNode: a number from 1
     * or a name) equals the value of valueNode.
     */
    protected int[] fn_source_filter(Node columnNode, Node valueNode, int[] rows, DefaultIndexDataModel target,
                                     Calculator calculator) {
        try {
            int column = columnIndex(calculator.evalValue(columnNode), target);
            // A column that is neither a valid number nor a known name matches no rows.
            if (column < 0) {
                return new int[0];
            }
            int[] found = target.getRowsByValue(column, calculator.evalValue(valueNode));
            // Marks every row holding the value, so each of rows is tested in constant time. The
            // result keeps the order and any duplicates of rows.
            boolean[] in = new boolean[target.getRowCount()];
            for (int i = 0; i < found.length; i++) {
                in[found[i]] = true;
            }
            List<Integer> kept = new ArrayList<Integer>();
            for (int i = 0; i < rows.length; i++) {
                // Row numbers outside the target are dropped, not reported.
                if (rows[i] >= 0 && rows[i] < in.length && in[rows[i]]) {
                    kept.add(Integer.valueOf(rows[i]));
                }
            }
            return toArray(kept);
        } catch (UtilEvalError e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return new int[0];
    }

    /**
     * The rows among rows for which the condition is true, the name space pointing at each row
     * in turn (it must be pushed on the calculator).
     */
    protected int[] fn_source_filter(Node condition, int[] rows, SingleRowNameSpace ns, Calculator calculator) {
        List<Integer> kept = new ArrayList<Integer>();
        // The current row of the name space is saved and restored, so the caller sees it where it
        // was.
        int saved = ns.getRowIndex();
        for (int i = 0; i < rows.length; i++) {
            ns.setRowIndex(rows[i]);
            try {
                // Only Boolean.TRUE keeps a row. A non-boolean result such as 1, or a failed
                // evaluation, drops it and the loop goes on.
                if (Boolean.TRUE.equals(calculator.evalValue(condition))) {
                    kept.add(Integer.valueOf(rows[i]));
                }
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        ns.setRowIndex(saved);
        return toArray(kept);
    }

    /**
     * The value of node for each of the rows, the name space pointing at each row in turn (it
     * must be pushed on the calculator). A column name gives the value of that column, so does a
     * number written in the formula (from 1).
     */
    protected Object[] fn_cc_ex_result(Node node, int[] rows, DataModel model, SingleRowNameSpace ns,
                                       Calculator calculator) {
        Object[] result = new Object[rows.length];
        int saved = ns.getRowIndex();
        for (int i = 0; i < rows.length; i++) {
            ns.setRowIndex(rows[i]);
            try {
                Object value = calculator.evalValue(node);
                // Only a number written in the formula picks a column. Example: 2 gives the value
                // of the second column of that row. A computed number, or one outside 1..column
                // count, stays the number itself.
                if (node instanceof ConstantNode && value instanceof Number && model != null) {
                    int column = ((Number) value).intValue() - 1;
                    value = column >= 0 && column < model.getColumnCount() ? model.getValueAt(rows[i], column) : value;
                }
                result[i] = value;
            } catch (UtilEvalError e) {
                // A row that fails to evaluate leaves null in its slot.
                FRLogger.getLogger().error(e.getMessage(), e);
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        ns.setRowIndex(saved);
        return result;
    }

    /**
     * The 0-based index of a column given by its number (from 1) or its name, -1 when none.
     */
    public static int columnIndex(Object column, DataModel model) throws TableDataException {
        if (model == null || column == null) {
            return -1;
        }
        if (column instanceof Number) {
            // Example: 1 gives 0 and 2.7 gives 1. A number below 1 gives a negative index, which
            // callers treat as none.
            int i = ((Number) column).intValue() - 1;
            return i < model.getColumnCount() ? i : -1;
        }
        String name = column.toString();
        int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            // Names are compared ignoring case. With duplicate names, the first column wins.
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    private static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i).intValue();
        }
        return a;
    }
}
