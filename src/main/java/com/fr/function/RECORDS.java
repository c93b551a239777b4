/*
 * Reads one column of a table from a named data connection and returns either the whole column as
 * an FArray or a single cell. run checks the argument count and turns an optional Integer row
 * argument into a row number. records then resolves the connection, checks that the table exists,
 * finds the column by number or by name, builds a one-column select and reads it through the
 * helpers. The helpers that open the connection, prepare the statement and run the query log
 * failures and return null instead of throwing.
 */
package com.fr.function;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.log.FRLoggerFactory;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RECORDS extends AbstractFunction {
    /**
     * A call with this many arguments carries a row number.
     */
    private static final int FOUR_ARG = 4;

    /**
     * 运行Function
     *
     * @param args 参数
     * @return 函数处理结果
     */
    @Override
    public Object run(Object[] args) {
        // Only three or four arguments are accepted; any other count is a name error.
        if (args.length < 3 || args.length > 4) {
            return Primitive.ERROR_NAME;
        }
        String connectionName = args[0].toString();
        String table = args[1].toString();
        Object field = args[2];
        Object row = null;
        // -1 means no row was asked for. A row argument that is not an Integer also leaves it at
        // -1, so the whole column is returned.
        int rowNum = -1;
        if (args.length == FOUR_ARG) {
            row = args[3];
            if (row instanceof Integer) {
                rowNum = Integer.parseInt(row.toString());
            }
        }
        return records(connectionName, table, field, rowNum);
    }

    private Object records(String connectionName, String table, Object field, int rowNum) {
        FArray fArray = new FArray();
        // Null inputs, an unknown connection name, a missing table, an out-of-range column number
        // or an unmatched column name all return Primitive.NULL. Once the JDBC connection is open,
        // each of these paths closes it.
        if (field == null || table == null || connectionName == null) {
            return Primitive.NULL;
        }
        Connection connection = DatasourceManager.getProviderInstance().getConnection(connectionName);
        if (connection == null) {
            return Primitive.NULL;
        }
        java.sql.Connection cn = getConnection(connection);
        if (!DBUtils.isExsitedTable(connection, table)) {
            DBUtils.closeConnection(cn);
            return Primitive.NULL;
        }
        String sql = "";
        String[] columnNames = null;
        int columnNum = 0;
        // This select of every column only serves to learn the column names, which both lookup
        // paths below depend on.
        String getAllColumnsSQL = "select * from " + table;
        columnNames = DBUtils.checkInColumnNames(cn, DialectFactory.generateDialect(cn), getAllColumnsSQL);
        // An Integer field is a 1-based column number, so field 2 on the columns name, start, end
        // selects start.
        if (field instanceof Integer) {
            columnNum = Integer.parseInt(field.toString());
            if (columnNum < 1 || columnNum > columnNames.length) {
                DBUtils.closeConnection(cn);
                return Primitive.NULL;
            }
            sql = "select " + columnNames[columnNum - 1] + " from " + table;
        } else {
            // A text field is matched ignoring case after trimming, and the select uses the column
            // name as the database spells it.
            String columnName = findColumnName(columnNames, field.toString());
            if (columnName == null) {
                DBUtils.closeConnection(cn);
                return Primitive.NULL;
            }
            sql = "select " + columnName + " from " + table;
        }
        PreparedStatement ps = getPreparedStatement(cn, sql);
        if (ps == null) {
            DBUtils.closeConnection(cn);
            return Primitive.NULL;
        }
        ResultSet rs = getResultSet(ps);
        try {
            // A negative row number returns all values. Zero or a positive number returns one
            // cell, or the empty array if the table has fewer rows.
            if (rowNum < 0) {
                addColumnValue(field, fArray, columnNames, columnNum, rs);
                return fArray;
            } else {
                return dealRowColumnValue(field, rowNum, fArray, columnNames, columnNum, rs);
            }

        } catch (SQLException e) {
            // A SQL error while reading is logged, and whatever values were collected before it
            // are returned.
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            // Resources are closed here whether the read returned normally or threw.
            release(cn, ps, rs);
        }
        return fArray;
    }

    private Object dealRowColumnValue(Object field, int rowNum, FArray fArray, String[] columnNames, int columnNum, ResultSet rs) throws SQLException {
        // Rows are counted from 1, so rowNum 2 returns the second row and rowNum 0 never matches.
        int index = 0;
        while (rs.next()) {
            index++;
            if (index == rowNum) {
                if (field instanceof Integer) {
                    return rs.getObject(columnNames[columnNum - 1]);
                } else {
                    // The value is read using the field text exactly as it was passed in.
                    return rs.getObject(field.toString());
                }
            }
        }
        return fArray;
    }

    /**
     * Returns the first column name equal to the trimmed name, ignoring case. Returns null if none
     * matches or if either input is null.
     */
    private String findColumnName(String[] columnNames, String name) {
        if (columnNames == null || name == null) {
            return null;
        }
        for (String columnName : columnNames) {
            if (columnName != null && columnName.equalsIgnoreCase(name.trim())) {
                return columnName;
            }
        }
        return null;
    }

    /**
     * Closes the innermost resource first: the result set, then the statement, then the
     * connection.
     */
    private void release(java.sql.Connection cn, PreparedStatement ps, ResultSet rs) {
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(ps);
        DBUtils.closeConnection(cn);
    }

    /**
     * Appends each row's value in cursor order, so the array follows the query's row order.
     */
    private void addColumnValue(Object field, FArray fArray, String[] columnNames, int columnNum, ResultSet rs) throws SQLException {
        while (rs.next()) {
            if (field instanceof Integer) {
                fArray.add(rs.getObject(columnNames[columnNum - 1]));
            } else {
                fArray.add(rs.getObject(field.toString()));
            }
        }
    }

    /**
     * Returns null if the query fails, after logging the error.
     */
    private ResultSet getResultSet(PreparedStatement ps) {
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return rs;
    }

    /**
     * Returns null on failure; records checks for this and closes the connection.
     */
    private PreparedStatement getPreparedStatement(java.sql.Connection cn, String sql) {
        PreparedStatement ps = null;
        try {
            ps = cn.prepareStatement(sql);
        } catch (SQLException e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return ps;
    }

    /**
     * Catches any exception from creating the connection, logs it and returns null.
     */
    private java.sql.Connection getConnection(Connection connection) {
        java.sql.Connection cn = null;
        try {
            cn = connection.createConnection();
        } catch (Exception e) {
            FRLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return cn;
    }

    /**
     * 获取语义
     *
     * @return 语义
     */
    @Override
    public Function.Type getType() {
        return REPORT;
    }

    /**
     * 获取语义说明
     *
     * @return 语义
     */
    @Override
    public String getCN() {
        return "RECORDS(connection, table,field):返回数据库表table中字段名field下的所有元素。\n" +
                "示例：\n" +
                "数据库BASE中有个名叫task的表的内容如下：\n" +
                "name start  end\n" +
                "a    2008   2009\n" +
                "b    2009   2012\n" +
                "那么RECORDS(\"BASE\",\"task\",\"end\")等于[2009,2012].\n" +
                "\n" +
                "RECORDS(connection, table,field,row)返回table中field字段下的第row行的记录，field可以为列名也可以为列号。\n" +
                "    RECORDS(\"BASE\",\"task\",\"end\",2)等于2012.\n" +
                "    RECORDS(\"BASE\",\"task\",2,2)等于2009.";
    }

    /**
     * 国际化
     *
     * @return 语义
     */
    @Override
    public String getEN() {
        return "RECORDS(connection, table,field):Return a list of database table field name in the field of all elements\n" +
                "Example：\n" +
                "The BASE Database has a table by the name of the task content  as follows:\n" +
                "name start  end\n" +
                "a    2008   2009\n" +
                "b    2009   2012\n" +
                "RECORDS(\"BASE\",\"task\",\"end\") = [2009,2012].\n" +
                "\n" +
                "RECORDS(connection, table,field,row)Return the first row record from the field of the table, the field can be  the column name or the column number。\n" +
                "    RECORDS(\"BASE\",\"task\",\"end\",2) = 2012.\n" +
                "    RECORDS(\"BASE\",\"task\",2,2)= 2009.";
    }
}
