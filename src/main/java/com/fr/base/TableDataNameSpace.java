package com.fr.base;

import com.fr.data.SingleRowNameSpace;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.util.function.DataSetFunction;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.Operators;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Resolves the data set functions (ds1.select(name)...) over the whole data of the table data
 * named ds1, found among the table datas of the report then of the server. The data model is
 * computed once per calculator and shared through it.
 */
public class TableDataNameSpace extends AbstractNameSpace {
    private static final TableDataNameSpace INSTANCE = new TableDataNameSpace();

    private TableDataNameSpace() {
    }

    public static TableDataNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object var, CalculatorProvider provider) {
        if (!(var instanceof DatasetFunctionCall) || !(provider instanceof Calculator)) {
            return null;
        }
        Calculator calculator = (Calculator) provider;
        DatasetFunctionCall call = (DatasetFunctionCall) var;
        // A model already made for this data set under this calculator is reused, so each data set
        // is computed at most once per calculator.
        DataModel model = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, call.getDsName());
        if (model == null) {
            // Only reached when nothing is shared yet. An unknown data set name resolves to null.
            TableData td = DataCoreUtils.getTableData(calculator, call.getDsName());
            if (td == null) {
                return null;
            }
            model = td.createDataModel(calculator);
            // Shared under the data set name so later functions on the same data set in this
            // calculator skip creating the model.
            SynchronizedLiveDataModelUtils.putSELiveDataModel4Share(calculator, call.getDsName(), model);
        }
        // A new function object per call holds the model and calculator for that call only.
        return new ModelDataSetFunction(model, calculator).resolveDatasetFunction(call);
    }

    /**
     * The data set functions over all the rows of one data model.
     */
    private static class ModelDataSetFunction extends DataSetFunction {
        private DataModel model;
        private Calculator calculator;

        ModelDataSetFunction(DataModel model, Calculator calculator) {
            this.model = model;
            this.calculator = calculator;
        }

        /**
         * Every row index of the model in order, e.g. 3 rows give {0, 1, 2}.
         */
        private int[] allRows() throws TableDataException {
            int[] rows = new int[model.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = i;
            }
            return rows;
        }

        /**
         * nodes[0] is the value taken per row, nodes[1] an optional row filter, nodes[2] an
         * optional sort order. With no nodes the result is null.
         */
        public Object resolveFunction(String name, Node[] nodes, char mark_type) {
            if (nodes.length == 0) {
                return null;
            }
            // Row -1 with the namespace pushed lets names in the nodes resolve to model columns.
            // It is removed in finally so the calculator's stack is restored on every exit.
            SingleRowNameSpace ns = new SingleRowNameSpace(model, -1, null);
            calculator.pushNameSpace(ns);
            try {
                int[] rows = allRows();
                if (nodes.length > 1) {
                    // The filter runs before the values are taken, so only kept rows are
                    // evaluated.
                    rows = fn_source_filter(nodes[1], rows, ns, calculator);
                }
                Object[] result = fn_cc_ex_result(nodes[0], rows, model, ns, calculator);
                if (nodes.length > 2) {
                    // Only Boolean.TRUE sorts ascending; false, null or any other value sorts
                    // descending.
                    final boolean asc = Boolean.TRUE.equals(calculator.evalValue(nodes[2]));
                    Arrays.sort(result, new Comparator<Object>() {
                        public int compare(Object a, Object b) {
                            int c = Operators.compare(a, b);
                            return asc ? c : -c;
                        }
                    });
                }
                // Duplicates are dropped after sorting and the first of each stays, e.g. [b, a, b]
                // gives [b, a]. contains makes this quadratic in the number of results.
                if (mark_type == GROUP_MARK) {
                    List<Object> distinct = new ArrayList<Object>();
                    for (int i = 0; i < result.length; i++) {
                        if (!distinct.contains(result[i])) {
                            distinct.add(result[i]);
                        }
                    }
                    result = distinct.toArray();
                }
                return new FArray(result);
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            } finally {
                calculator.removeNameSpace(ns);
            }
        }

        public Object resolveXFunction(String name, Node[] nodes, char mark_type) {
            return resolveFunction(name, nodes, mark_type);
        }

        public Object resolveFunction(String name, Node[] nodes) {
            // With three or more nodes, nodes[1] and nodes[2] go together to the filter over an
            // indexed model. Fewer nodes take the select path.
            if (nodes.length < 3) {
                return resolveFunction(name, nodes, SELECT_MARK);
            }
            SingleRowNameSpace ns = new SingleRowNameSpace(model, -1, null);
            calculator.pushNameSpace(ns);
            try {
                int[] rows = fn_source_filter(nodes[1], nodes[2], allRows(),
                        new com.fr.data.index.DefaultIndexDataModel(model), calculator);
                return new FArray(fn_cc_ex_result(nodes[0], rows, model, ns, calculator));
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            } finally {
                calculator.removeNameSpace(ns);
            }
        }

        /**
         * A model that cannot report its columns counts as 0 columns.
         */
        public Object resolveColumnCount(String name, Node[] nodes) {
            try {
                return Integer.valueOf(model.getColumnCount());
            } catch (TableDataException e) {
                return Integer.valueOf(0);
            }
        }

        /**
         * A number is a 1-based column, so 1 gives the name of column 0. Any other value, or a
         * failure, gives the node's written text.
         */
        public Object resolveColumnName(String name, Node[] nodes) {
            if (nodes.length == 0) {
                return "";
            }
            try {
                Object o = calculator.evalValue(nodes[0]);
                return o instanceof Number ? model.getColumnName(((Number) o).intValue() - 1) : nodes[0].toString();
            } catch (Exception e) {
                return nodes[0].toString();
            }
        }

        /**
         * The column is found by the evaluated value first, then by the node's written text. A
         * column found neither way gives an empty array, not null.
         */
        public Object resolveColumn(String name, Node[] nodes) {
            if (nodes.length == 0) {
                return null;
            }
            try {
                Object c = calculator.evalValue(nodes[0]);
                int column = columnIndex(c, model);
                if (column < 0) {
                    column = columnIndex(nodes[0].toString(), model);
                }
                FArray array = new FArray();
                int count = model.getRowCount();
                for (int r = 0; column >= 0 && r < count; r++) {
                    array.add(model.getValueAt(r, column));
                }
                return array;
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }

        /**
         * The row is 1-based, e.g. 1 reads model row 0. A row that is not a number gives null.
         */
        public Object resolveValue(String name, Node[] nodes) {
            if (nodes.length < 2) {
                return null;
            }
            try {
                Object row = calculator.evalValue(nodes[0]);
                Object c = calculator.evalValue(nodes[1]);
                int column = columnIndex(c, model);
                if (column < 0) {
                    column = columnIndex(nodes[1].toString(), model);
                }
                if (!(row instanceof Number)) {
                    return null;
                }
                return DataCoreUtils.getTableDataValue(model, ((Number) row).intValue() - 1, column);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
    }
}
