package com.fr.write;

import com.fr.base.BaseFormula;
import com.fr.base.ResultFormula;
import com.fr.data.VerifyJob;
import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.write.config.DMLConfig;

import java.sql.Connection;

/**
 * Writes the result rows of a DML config into the database, one row per run: the write sheet
 * puts the calculator on the row (and the states of its cells) before each run.
 */
public class DBWriteAction {
    /**
     * Variable whose value Boolean.TRUE marks the current row as deleted by the user.
     */
    public static final String RECORD_ISDELETED = "RECORD_ISDELETED";

    private DMLConfig dmlConfig;
    private Connection connection;

    public DBWriteAction(DMLConfig dmlConfig, Connection connection) {
        this.dmlConfig = dmlConfig;
        this.connection = connection;
    }

    /**
     * The write needs the states of the cells of the row (inserted, modified, deleted), so the
     * sheet puts them into the calculator before each run.
     */
    public boolean isDynamic() {
        return true;
    }

    /**
     * Writes result row index with the calculator standing on it.
     *
     * @param index the index of the row
     * @param calculator the calculator on the row
     * @param size the number of columns of the write
     */
    public void run(int index, Calculator calculator, int size) throws Exception {
        int columnCount = dmlConfig.getColumnConfigCount();
        Object[] values = new Object[columnCount];
        // -1 marks a column that is no cell; DMLConfig.isWritten then always writes it.
        int[] states = new int[columnCount];
        // The result cells of the row, one for each cell column in order, as the sheet names them.
        String[] names = (String[]) calculator.getAttribute(VerifyJob.CR_NAME_TAG);
        Object report = calculator.getAttribute(DMLReport.KEY);
        // Counts only cell columns, so names[cellIndex] lines up with them. Example: for columns
        // [cell, formula, cell] the cells use names[0] and names[1].
        int cellIndex = 0;
        for (int i = 0; i < columnCount; i++) {
            Object value = dmlConfig.getColumnConfig(i).getColumnValue();
            states[i] = -1;
            if (value instanceof ColumnRow) {
                ColumnRow cr = (ColumnRow) value;
                Object state = calculator.resolveVariable(cr.stateDescription());
                // A state that is no number counts as 0, unchanged.
                states[i] = state instanceof Number ? ((Number) state).intValue() : 0;
                ColumnRow result = names != null && cellIndex < names.length ? ColumnRow.valueOf(names[cellIndex]) : null;
                cellIndex++;
                // Reads the named result cell straight from the report. Without a valid name, or
                // when the report is no ElementCase, the template reference is evaluated on the
                // current row.
                if (ColumnRow.validate(result) && report instanceof ElementCase) {
                    value = cellValue((ElementCase) report, result);
                } else {
                    value = calculator.evalValue(cr.toString());
                }
            } else if (value instanceof BaseFormula) {
                value = ((BaseFormula) value).evalValue(calculator);
            }
            if (value instanceof FArray) {
                FArray array = (FArray) value;
                // A multi-value result keeps only its first element; an empty array writes null.
                value = array.length() == 0 ? null : array.elementAt(0);
            }
            if (value instanceof Primitive) {
                // an empty or error value of a formula is written as null
                value = null;
            }
            values[i] = value;
        }
        // Only Boolean.TRUE counts. Null or any other value means not deleted.
        boolean deleted = Boolean.TRUE.equals(calculator.resolveVariable(RECORD_ISDELETED));
        dmlConfig.write(connection, values, states, deleted);
    }

    /**
     * The value of a result cell; a formula cell gives its result.
     */
    private static Object cellValue(ElementCase report, ColumnRow cr) {
        CellElement cell = report.getCellElement(cr.getColumn(), cr.getRow());
        // A result cell that does not exist writes null.
        if (cell == null) {
            return null;
        }
        Object value = cell.getValue();
        return value instanceof ResultFormula ? ((ResultFormula) value).getResult() : value;
    }
}
