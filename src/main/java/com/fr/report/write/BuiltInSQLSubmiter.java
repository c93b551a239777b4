/*
 * Submits report data through a DBManipulation, which names the target connection and holds the
 * DML column configuration. execute first runs the inherited condition check and returns quietly
 * on a mismatch. It then requires a WriteECReport, builds a Calculator carrying the report, data
 * source, parameters, optional progress tracker and caller-supplied connection, and hands
 * everything to DBCommitWrapper.commit2db. __mod_column_row rewrites cell references held in
 * column values. XML reading and writing delegate most content to DBManipulation, and readOldXML
 * turns an older attribute-based layout into an IntelliDMLConfig.
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.TableDataSource;
import com.fr.data.core.db.dml.Table;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowModifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action.ProcessPercent;
import com.fr.write.BuiltInSQLSubmiterProvider;
import com.fr.write.DBCommitWrapper;
import com.fr.write.DBManipulation;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.sql.Connection;
import java.util.Map;

public class BuiltInSQLSubmiter extends AbstractSubmitVisitor implements BuiltInSQLSubmiterProvider {

    /**
     * Created by setDBName, setDmlConfig or readXML; while it is absent, the getters return null
     * and nothing is written to XML.
     */
    private DBManipulation dbManipulation;
    /**
     * Supplied through setConnection and registered in the calculator under the resolved database
     * name only for the duration of execute.
     */
    private Connection conn;//外部传入的数据库连接

    /**
     * 取得数据库操作
     *
     * @return 数据库操作
     */
    public DBManipulation getDBManipulation() {
        return dbManipulation;
    }

    /**
     * 设置数据库操作
     *
     * @param dbm
     */
    public void setDBManipulation(DBManipulation dbm) {
        this.dbManipulation = dbm;
    }

    /**
     * 取得数据库连接名
     *
     * @return 连接名
     */
    public String getDBName() {
        return this.dbManipulation == null ? null : this.dbManipulation.getDBName();
    }

    /**
     * 设置数据库连接名
     *
     * @param dsName
     */
    public void setDBName(String dsName) {
        // Created on demand so that the name and the DML config can be set in either order onto
        // the same object.
        if (this.dbManipulation == null) {
            this.dbManipulation = new DBManipulation();
        }
        this.dbManipulation.setDBName(dsName);
    }

    /**
     * 取得DML配置
     *
     * @return DML配置
     */
    public DMLConfig getDmlConfig() {
        return this.dbManipulation == null ? null : this.dbManipulation.getDmlConfig();
    }

    /**
     * 设置DML配置
     *
     * @param dmlConfig
     */
    public void setDmlConfig(DMLConfig dmlConfig) {
        if (this.dbManipulation == null) {
            this.dbManipulation = new DBManipulation();
        }
        this.dbManipulation.setDmlConfig(dmlConfig);
    }

    /**
     * 执行提交动作
     *
     * @param report     当前报表
     * @param dataSource 当前数据源
     * @param parameters   参数
     * @throws Exception 异常
     */
    public void execute(Report report, TableDataSource dataSource,
                        Map parameters) throws Exception {
        try {
            super.execute(report, dataSource, parameters);
        } catch (MismatchException e) {
            // A condition that is not met means no submission and no error reaches the caller.
            return;
        }

        // The report type is checked only after the condition passes, so a failed condition skips
        // even for other report types.
        if (!(report instanceof WriteECReport)) {
            throw new WriteException("Application can only submit the data of form report.");
        }

        Calculator c = Calculator.createCalculator();
        // The progress tracker is forwarded only when the caller put one into the parameters under
        // PERCENT_TAG.
        Object percent = parameters.get(ProcessPercent.PERCENT_TAG);
        if (percent != null) {
            c.setAttribute(ProcessPercent.PERCENT_TAG, percent);
        }
        c.setAttribute(DMLReport.KEY, report);
        c.setAttribute(TableDataSource.KEY, dataSource);
        ParameterMapNameSpace pns = ParameterMapNameSpace.create(parameters);
        c.pushNameSpace(pns);
        // The name is resolved through the calculator, which is why the parameter namespace is
        // pushed first: the name may depend on parameters.
        String dsName = dbManipulation.getDBName(c);
        c.putConnection(dsName, conn);
        try {
            DBCommitWrapper.commit2db(c, this.dbManipulation, conn);

        } finally {
            // This cleanup runs whether or not commit2db throws.
            c.removeNameSpace(pns);
            c.removeConnection(dsName);
        }
    }


    /**
     * For each column config, a plain ColumnRow value is replaced by what mc.mod_columnrow
     * returns, and a ColumnRowModifier value adjusts itself in place. Other values are left
     * untouched.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mc) {

        if (this.getDBManipulation() != null) {
            DMLConfig dmlConfig = this.getDBManipulation().getDmlConfig();
            int intCount =
                    dmlConfig.getColumnConfigCount();
            for (int i = 0; i < intCount; i++) {
                ColumnConfig columnConfig =
                        dmlConfig.getColumnConfig(i);
                Object obj = columnConfig.getColumnValue();
                if (obj instanceof com.fr.stable.ColumnRow) {

                    Object columnRow = mc.mod_columnrow((com.fr.stable.ColumnRow) obj);
                    columnConfig.setColumnValue(columnRow);
                } else if (obj instanceof ColumnRowModifier) {
                    ((com.fr.stable.ColumnRowModifier) obj).modColumnRow(mc);
                }
            }
        }

        // Returns the same object it received, as the base class does.
        return mc;
    }

    /**
     * 是否是内置提交数据工具。
     *
     * @return 是否。
     */
    public boolean isBuiltin() {
        return true;
    }

    /**
     * 读取XML
     *
     * @param reader  xml读取
     */
    public void readXML(XMLableReader reader) {
        // The inherited Condition and Name handling sees each node first, and then the same node
        // goes to DBManipulation.
        super.readXML(reader);
        if (reader.isAttr()) {
            // Each attribute event starts a fresh DBManipulation, so reading replaces any earlier
            // configuration instead of merging into it.
            this.dbManipulation = new DBManipulation();
        }

        this.dbManipulation.readXML(reader);
    }

    /**
     * 读取并处理老版本的数据
     *
     * @param reader 读取对象
     */
    public void readOldXML(XMLableReader reader) {
        // The older layout carries dsName and tableName as attributes and one Column child node
        // per column, with name, isKey and a value.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isAttr()) {
                    String dsName;
                    if ((dsName = r.getAttrAsString("dsName", null)) != null) {
                        BuiltInSQLSubmiter.this.setDBName(dsName);
                    }
                    // A new IntelliDMLConfig is installed whenever attributes are read, even when
                    // tableName is absent.
                    IntelliDMLConfig idmlc = new IntelliDMLConfig();
                    BuiltInSQLSubmiter.this.setDmlConfig(idmlc);
                    String tableName;
                    if ((tableName = r.getAttrAsString("tableName", null)) != null) {
                        idmlc.setTable(new Table(tableName));
                    }
                }

                if (r.isChildNode()) {
                    if ("Column".equals(r.getTagName())) {
                        String columnName = r.getAttrAsString("name", null);
                        boolean isKey = r.getAttrAsBoolean("isKey", false);
                        DMLConfig dmlConfig = BuiltInSQLSubmiter.this.getDmlConfig();
                        // This handles Column nodes that arrive before any attribute event has
                        // installed a config.
                        if (dmlConfig == null) {
                            dmlConfig = new IntelliDMLConfig();
                            BuiltInSQLSubmiter.this.setDmlConfig(dmlConfig);
                        }

                        // Columns are appended in document order, and each value is parsed by
                        // DBManipulation.readColumnValue.
                        dmlConfig.addColumnConfig(new ColumnConfig(columnName, DBManipulation.readColumnValue(r), isKey, false));
                    }
                }
            }
        });
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (dbManipulation != null) {
            dbManipulation.writeXML(writer);
        }
    }


    public String toString() {
        return this.dbManipulation == null ? "" : this.dbManipulation.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        BuiltInSQLSubmiter sm = (BuiltInSQLSubmiter) super.clone();
        if (this.dbManipulation != null) {
            // The DBManipulation is cloned so that edits to the copy's configuration leave the
            // original alone; the connection field is still shared.
            sm.dbManipulation = (DBManipulation) this.dbManipulation.clone();
        }
        return sm;
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }
}
