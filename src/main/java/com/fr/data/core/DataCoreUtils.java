package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;

/**
 * Helpers over table datas and data models.
 */
public class DataCoreUtils {

    private DataCoreUtils() {
    }

    /**
     * The table data of that name: first among the table datas of the report that the calculator
     * holds (TableDataSource.KEY), then among those of the server.
     */
    public static TableData getTableData(Calculator calculator, String name) {
        if (name == null) {
            return null;
        }
        // The report's own table datas win over the server's ones of the same name. With no
        // calculator, or nothing of type TableDataSource under the key, only the server is asked.
        if (calculator != null) {
            Object source = calculator.getAttribute(TableDataSource.KEY);
            if (source instanceof TableDataSource) {
                TableData td = ((TableDataSource) source).getTableData(name);
                if (td != null) {
                    return td;
                }
            }
        }
        return DatasourceManager.getProviderInstance().getTableData(name);
    }

    /**
     * The value of the model at row and column (from 0); Primitive.NULL when they are outside
     * the model or it cannot be read.
     */
    public static Object getTableDataValue(DataModel model, int row, int column) {
        // Negative indexes are answered here, before the model is asked for its counts.
        if (model == null || row < 0 || column < 0) {
            return Primitive.NULL;
        }
        try {
            if (row >= model.getRowCount() || column >= model.getColumnCount()) {
                return Primitive.NULL;
            }
            return model.getValueAt(row, column);
        } catch (TableDataException e) {
            return Primitive.NULL;
        }
    }

    /**
     * The name to show for a summary function: its class name without "Function", in upper
     * case (SumFunction gives SUM).
     */
    public static String getFunctionDisplayName(Object function) {
        if (function == null) {
            return "";
        }
        String name = function.getClass().getSimpleName();
        // The length test keeps a class named just "Function" whole, so it gives FUNCTION rather
        // than an empty name.
        if (name.endsWith("Function") && name.length() > "Function".length()) {
            name = name.substring(0, name.length() - "Function".length());
        }
        return name.toUpperCase();
    }
}
