package com.fr.file;

import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.file.XMLFileManagerProvider;

import java.util.Iterator;

/**
 * The connections, server table datas and procedures of the server
 */
public interface DatasourceManagerProvider extends XMLFileManagerProvider {

    /**
     * Names to pass to getConnection, one by one.
     */
    Iterator<String> getConnectionNameIterator();

    /**
     * The connection, null when none
     */
    Connection getConnection(String name);

    /**
     * Counterpart of getConnection and removeConnection under the same name.
     */
    void putConnection(String name, Connection connection);

    void removeConnection(String name);

    /**
     * Names to pass to getTableData.
     */
    Iterator<String> getTableDataNameIterator();

    /**
     * The server table data, null when none
     */
    TableData getTableData(String name);

    /**
     * Counterpart of getTableData and removeTableData under the same name.
     */
    void putTableData(String name, TableData tableData);

    void removeTableData(String name);

    /**
     * Names to pass to getProcedure.
     */
    Iterator<String> getProcedureNameIterator();

    /**
     * The procedure, null when none
     */
    StoreProcedure getProcedure(String name);

    /**
     * The procedure, null when none
     */
    StoreProcedure getProcedureByName(String name);

    /**
     * Procedures have no remove method here, unlike connections and table datas.
     */
    void putProcedure(String name, StoreProcedure procedure);

    /**
     * The connections remote designers modified, with their modifier
     */
    ModifiedTable getConnectionTotalModifiedtables();

    /**
     * The server table datas remote designers modified, with their modifier
     */
    ModifiedTable getTableDataTotalModifiedTable();

    /**
     * Takes the connections one designer modified once
     */
    void acceptConnectionOnceModifyTable(ModifiedTable modified, String userId);

    /**
     * Updates the connections a designer modified with this modification
     */
    void updateSelfConnectionTotalModifiedTable(ModifiedTable modified, String userId);

    /**
     * Takes the server table datas one designer modified once
     */
    void acceptTableDataOnceModifyTable(ModifiedTable modified, String userId);

    /**
     * Updates the server table datas a designer modified with this modification
     */
    void updateSelfTableDataTotalModifiedTable(ModifiedTable modified, String userId);

    /**
     * Records the kind of a designer's last modification ("CONNECTION" or "TABLE_DATA")
     */
    void updateUserRelatedOperationMap(String userId, String type);
}
