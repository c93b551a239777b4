package com.fr.data;

import com.fr.base.TableData;
import com.fr.stable.script.CalculatorKey;

import java.util.Iterator;

/**
 * The table datas of a report (or form), by name. A calculator holds the current one under KEY.
 */
public interface TableDataSource {
    /**
     * The key under which a calculator holds the current TableDataSource.
     */
    CalculatorKey KEY = CalculatorKey.createKey("TableDataSource");

    TableData getTableData(String name);

    /**
     * The names of the table datas (Strings).
     */
    Iterator getTableDataNameIterator();

    void putTableData(String name, TableData tableData);

    void removeTableData(String name);

    /**
     * Returns whether the rename took place.
     */
    boolean renameTableData(String oldName, String newName);

    void clearAllTableData();
}
