package com.fr.file;

import com.fr.base.FRContext;
import com.fr.base.ModifiedTable;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The connections, server table datas and procedures of the server, kept in resources/datasource.xml of the env.
 */
public class DatasourceManager extends XMLFileManager implements DatasourceManagerProvider {

    private static final String FILE_NAME = "datasource.xml";
    private static final String XML_TAG = "DatasourceManager";

    private static final XMLFileManagerHolder<DatasourceManager> HOLDER = new XMLFileManagerHolder<DatasourceManager>() {
        protected DatasourceManager make() {
            return new DatasourceManager();
        }
    };

    /**
     * Linked maps keep the order read or put. Names iterate and are written back in that order.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final Map<String, TableData> tableDatas = new LinkedHashMap<String, TableData>();
    private final Map<String, StoreProcedure> procedures = new LinkedHashMap<String, StoreProcedure>();

    /**
     * Modification records map a name to the user who changed it. They are not in the file, so
     * they live only in memory.
     */
    private final ModifiedTable connectionModified = new ModifiedTable();
    private final ModifiedTable tableDataModified = new ModifiedTable();
    private final Map<String, String> userOperations = new HashMap<String, String>();

    /**
     * Makes an empty manager without reading the file
     */
    public DatasourceManager() {
    }

    /**
     * The datasource config of the current env
     */
    public static DatasourceManagerProvider getProviderInstance() {
        return HOLDER.get();
    }

    /**
     * Replaces the current config with the one of the input and writes it to the env
     *
     * @param in     the input
     * @param userID the designer who sent it
     */
    public static void readInputStream(InputStream in, String userID) throws Exception {
        DatasourceManager newManager = new DatasourceManager();
        // Parsed into a fresh manager before the swap. A failing read throws here and leaves the
        // current config in place.
        XMLTools.readInputStreamXML(newManager, in);
        // Copying the old records and installing the new manager happen under one lock, so no
        // other swap can come between them.
        synchronized (HOLDER) {
            DatasourceManager old = HOLDER.current();
            if (old != null) {
                // the modification records are not in the file: keep them
                copyModified(old.connectionModified, newManager.connectionModified);
                copyModified(old.tableDataModified, newManager.tableDataModified);
                newManager.userOperations.putAll(old.userOperations);
            }
            HOLDER.set(newManager);
        }
        // Written after the swap, so the env file gets the config now in use.
        FRContext.getCurrentEnv().writeResource(newManager);
    }

    public void readFromInputStream(InputStream in) throws Exception {
        // Reading from a stream records no user.
        readInputStream(in, null);
    }

    public String fileName() {
        return FILE_NAME;
    }

    public synchronized Iterator<String> getConnectionNameIterator() {
        // The iterators run over copies, so callers may put or remove names while iterating.
        return new LinkedHashMap<String, Connection>(connections).keySet().iterator();
    }

    public synchronized Connection getConnection(String name) {
        return connections.get(name);
    }

    public synchronized void putConnection(String name, Connection connection) {
        connections.put(name, connection);
    }

    public synchronized void removeConnection(String name) {
        connections.remove(name);
    }

    public synchronized Iterator<String> getTableDataNameIterator() {
        return new LinkedHashMap<String, TableData>(tableDatas).keySet().iterator();
    }

    public synchronized TableData getTableData(String name) {
        return tableDatas.get(name);
    }

    public synchronized void putTableData(String name, TableData tableData) {
        tableDatas.put(name, tableData);
    }

    public synchronized void removeTableData(String name) {
        tableDatas.remove(name);
    }

    public synchronized Iterator<String> getProcedureNameIterator() {
        return new LinkedHashMap<String, StoreProcedure>(procedures).keySet().iterator();
    }

    public synchronized StoreProcedure getProcedure(String name) {
        return procedures.get(name);
    }

    public StoreProcedure getProcedureByName(String name) {
        return getProcedure(name);
    }

    /**
     * The procedure, null when none
     */
    public StoreProcedure getStoredProcedure(String name) {
        return getProcedure(name);
    }

    public synchronized void putProcedure(String name, StoreProcedure procedure) {
        procedures.put(name, procedure);
    }

    public ModifiedTable getConnectionTotalModifiedtables() {
        return connectionModified;
    }

    public ModifiedTable getTableDataTotalModifiedTable() {
        return tableDataModified;
    }

    public void acceptConnectionOnceModifyTable(ModifiedTable modified, String userId) {
        accept(connectionModified, modified, userId);
    }

    public void updateSelfConnectionTotalModifiedTable(ModifiedTable modified, String userId) {
        updateSelf(connectionModified, modified, userId);
    }

    public void acceptTableDataOnceModifyTable(ModifiedTable modified, String userId) {
        accept(tableDataModified, modified, userId);
    }

    public void updateSelfTableDataTotalModifiedTable(ModifiedTable modified, String userId) {
        updateSelf(tableDataModified, modified, userId);
    }

    public synchronized void updateUserRelatedOperationMap(String userId, String type) {
        userOperations.put(userId, type);
    }

    /**
     * adds the names of this modification to the total, with userId as modifier
     */
    private static void accept(ModifiedTable total, ModifiedTable modified, String userId) {
        if (modified == null) {
            return;
        }
        // Locks the table itself, because these methods do not lock the manager.
        synchronized (total) {
            for (String name : modified.getModifierMap().keySet()) {
                total.getModifierMap().put(name, userId);
            }
        }
    }

    /**
     * replaces the names of this modifier with the ones of this modification
     */
    private static void updateSelf(ModifiedTable total, ModifiedTable modified, String userId) {
        synchronized (total) {
            Iterator<Map.Entry<String, String>> it = total.getModifierMap().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (userId != null && userId.equals(entry.getValue())) {
                    it.remove();
                }
            }
        }
        accept(total, modified, userId);
    }

    private static void copyModified(ModifiedTable from, ModifiedTable to) {
        synchronized (from) {
            to.getModifierMap().putAll(from.getModifierMap());
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes carry content; the root node itself is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("ConnectionMap".equals(tag)) {
            GeneralXMLTools.readXMLableMap(reader, "Connection", Connection.class, connections);
        } else if ("TableDataMap".equals(tag)) {
            GeneralXMLTools.readXMLableMap(reader, "TableData", TableData.class, tableDatas);
        } else if ("ProcedureMap".equals(tag)) {
            GeneralXMLTools.readXMLableMap(reader, "Procedure", StoreProcedure.class, procedures);
        }
    }

    /**
     * Maps are written in a fixed order: connections, table datas, then procedures.
     */
    public synchronized void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        GeneralXMLTools.writeXMLableMap(writer, "ConnectionMap", "Connection", connections);
        GeneralXMLTools.writeXMLableMap(writer, "TableDataMap", "TableData", tableDatas);
        GeneralXMLTools.writeXMLableMap(writer, "ProcedureMap", "Procedure", procedures);
        writer.end();
    }
}
