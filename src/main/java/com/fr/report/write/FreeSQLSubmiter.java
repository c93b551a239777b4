/*
 * Runs one fixed SQL statement against a named database connection when the inherited condition
 * holds. If the caller set a connection, that one is used and left open. Otherwise execute opens
 * one from the name, keeps it in the conn field for the call, and closes and clears it afterwards.
 * Failures roll back and are rethrown as WriteException. The XML holds DBName and SQL child nodes,
 * and a Database node is accepted as another source for the name.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.WriteException;

import java.sql.Connection;
import java.util.Map;

public class FreeSQLSubmiter extends AbstractSubmitVisitor {

    private String dbName;
    private String sql;
    private Connection conn;//外部传入的数据库连接

    /**
     * 取得数据库连接名
     *
     * @return 连接名
     */
    public String getDBName() {
        return dbName;
    }

    /**
     * 设置数据库连接名
     *
     * @param dbName
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * 取得SQL语句
     *
     * @return SQL语句
     */
    public String getSQL() {
        return sql;
    }

    /**
     * 设置SQL语句
     *
     * @param sql
     */
    public void setSQL(String sql) {
        this.sql = sql;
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

        //如果条件不符合，不提交
        try {
            super.execute(report, dataSource, parameters);
        } catch (MismatchException e) {
            return;
        }

        // A missing name or missing SQL makes the submit a no-op instead of an error.
        if (dbName == null || sql == null) {
            return;
        }
        com.fr.data.impl.NameDatabaseConnection conn2Data = new NameDatabaseConnection(dbName);

        // Records ownership: true only when this call opens the connection itself, which decides
        // whether it is closed at the end.
        boolean isInnerCon = false;
        if (this.conn == null) { //没有外部传入的连接时，自己创建连接
            isInnerCon = true;
            try {
                // The new connection is stored in the field so the statement code below follows
                // one path for both cases.
                conn = conn2Data.createConnection();
            } catch (Exception e) {
                DBUtils.rollback(conn);
                throw new WriteException("can't connect to Database: " + dbName
                        + "\n" + e.getMessage(), e);
            }
        }
        java.sql.Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // The SQL text is sent as is, with no report parameters substituted into it here.
            stmt.execute(sql);
        } catch (Exception e) {
            DBUtils.rollback(conn);
            // The original exception is kept as the cause.
            throw new WriteException("submiter error happens.\n" + e.getMessage(), e);
        } finally {
            if (isInnerCon) {//自己创建的连接，要自己关闭
                DBUtils.closeConnection(conn);
                // Reset to null so the next execute opens a fresh connection instead of finding a
                // closed one.
                conn = null;
            }
        }
    }

    /**
     * 读取XML
     *
     * @param reader xml读取
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("DBName".equals(tag)) {
                String dbName = null;
                // A null element value is ignored, so any earlier name is kept.
                if ((dbName = reader.getElementValue()) != null) {
                    this.setDBName(dbName);
                }
            } else if ("SQL".equals(tag)) {
                String sql = null;
                if ((sql = reader.getElementValue()) != null) {
                    this.setSQL(sql);
                }
            } else if ("Database".equals(tag)) {
                // Only the connection's name is kept, and the cast expects the reader to yield a
                // NameDatabaseConnection.
                NameDatabaseConnection connection = (NameDatabaseConnection) DataCoreXmlUtils.readXMLConnection(reader);
                this.setDBName(connection.getName());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // These two elements are written first, then the inherited Condition and Name, and both
        // are written even when empty.
        writer.startTAG("DBName").textNode(this.getDBName()).end();
        writer.startTAG("SQL").textNode(this.getSQL()).end();
        super.writeXML(writer);
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return conn;
    }
}
