package com.fr.data.impl.storeproc;

import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A table data made by a stored procedure: {call name(?, ...)} with one '?' for each parameter
 * (StoreProcedureParameter gives the type and direction); every result set becomes a data
 * model. The first result set is the data of the table data.
 */
public class StoreProcedure extends AbstractParameterTableData {
    private Connection databaseConnection;
    private String procedureName = "";

    private ProcedureDataModel[] models;

    public StoreProcedure() {
    }

    public Connection getDatabaseConnection() {
        return databaseConnection;
    }

    /**
     * Calls the procedure and returns its result sets, kept until release; an empty array when
     * the call fails.
     */
    public synchronized ProcedureDataModel[] creatDataModel(Calculator calculator) {
        if (models != null) {
            return models;
        }
        ParameterProvider[] ps = processParameters(calculator);
        StringBuilder call = new StringBuilder("{call ").append(procedureName).append('(');
        for (int i = 0; i < ps.length; i++) {
            call.append(i == 0 ? "?" : ", ?");
        }
        call.append(")}");
        List<ProcedureDataModel> list = new ArrayList<ProcedureDataModel>();
        java.sql.Connection conn = null;
        CallableStatement cs = null;
        try {
            conn = databaseConnection.createConnection();
            cs = conn.prepareCall(call.toString());
            for (int i = 0; i < ps.length; i++) {
                int schema = StoreProcedureParameter.IN;
                int type = java.sql.Types.VARCHAR;
                if (ps[i] instanceof StoreProcedureParameter) {
                    schema = ((StoreProcedureParameter) ps[i]).getSchema();
                    type = ((StoreProcedureParameter) ps[i]).getType();
                }
                if (schema != StoreProcedureParameter.OUT) {
                    cs.setObject(i + 1, ps[i].getValue());
                }
                if (schema != StoreProcedureParameter.IN) {
                    cs.registerOutParameter(i + 1, type);
                }
            }
            boolean isResult = cs.execute();
            while (true) {
                if (isResult) {
                    ResultSet rs = cs.getResultSet();
                    try {
                        String[] names = DBUtils.columnNames(rs.getMetaData());
                        List<Object[]> rows = new ArrayList<Object[]>();
                        while (rs.next()) {
                            Object[] row = new Object[names.length];
                            for (int j = 0; j < row.length; j++) {
                                row[j] = rs.getObject(j + 1);
                            }
                            rows.add(row);
                        }
                        list.add(new ProcedureDataModel(names, rows));
                    } finally {
                        DBUtils.closeResultSet(rs);
                    }
                } else if (cs.getUpdateCount() == -1) {
                    break;
                }
                isResult = cs.getMoreResults();
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeStatement(cs);
            DBUtils.closeConnection(conn);
        }
        models = list.toArray(new ProcedureDataModel[list.size()]);
        return models;
    }

    public DataModel createDataModel(Calculator calculator) {
        ProcedureDataModel[] all = creatDataModel(calculator);
        return all.length == 0 ? new ProcedureDataModel(new String[0], new ArrayList<Object[]>())
                : new ProcedureDataModel(all[0].getColumnName(), new ArrayList<Object[]>(all[0].rows));
    }

    /**
     * Forgets the result sets of the last call.
     */
    public synchronized void release() {
        models = null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Connection".equals(tagName)) {
                this.databaseConnection = DataCoreXmlUtils.readXMLConnection(reader);
            } else if ("Procedure".equals(tagName)) {
                String text = reader.getElementValue();
                this.procedureName = text == null ? "" : text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (databaseConnection != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, databaseConnection);
        }
        writer.startTAG("Procedure").textNode(procedureName).end();
    }

    public Object clone() throws CloneNotSupportedException {
        StoreProcedure cloned = (StoreProcedure) super.clone();
        cloned.models = null;
        return cloned;
    }
}
