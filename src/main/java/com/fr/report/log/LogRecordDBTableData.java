/*
 * Builds an in-memory data model from the log database, using a SQL query and parameter set
 * supplied by subclasses. Before the first query in the JVM it makes sure the log tables exist.
 * When onlyDay() is true, it cuts string START_TIME and END_TIME values to whole days and moves
 * the end bound one day later. It then binds the parameters into the query and runs it on the
 * connection from getDataBaseConnection().
 */
package com.fr.report.log;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.MemCachedDBDataModel;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordXManager;
import com.fr.record.RecordTables;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统日志数据集.
 */
public abstract class LogRecordDBTableData extends AbstractParameterTableData {

    /**
     * Shared by all instances and subclasses. Once it is set, table creation is never tried again
     * in this JVM.
     */
    private static boolean TABLE_CHECKED = false;
    //构造函数
    public LogRecordDBTableData() {
        // getDefineParameters runs here, before any subclass constructor body or field initializer
        // has run, so an override must not read subclass fields.
        this.parameters = getDefineParameters();
    }

    /**
     * 如果日志表不存在，则创建它
     */
    protected static void checkTableExsit() {
        if (TABLE_CHECKED) {
            return;
        }
        // The flag is checked again under the class lock so that only one thread generates the
        // tables. A failure is logged, but the flag is still set, so creation is not retried.
        synchronized (LogRecordDBTableData.class) {
            if (!TABLE_CHECKED) {
                Connection conn = null;
                try {
                    conn = DBRecordXManager.getDB().createConnection();
                    RecordTables tables = new RecordTables();
                    tables.generatorModuleTables(conn);
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                } finally {
                    DBUtils.closeConnection(conn);
                }
                TABLE_CHECKED = true;
            }
        }
    }


    @Override
    public DataModel createDataModel(Calculator cal) {
        checkTableExsit();
        ParameterProvider[] ps = super.processParameters(cal);
        // 日志只记录到天,不够细
        if (ps != null && onlyDay()) {
            for (int i = 0; i < ps.length; i++) {
                if ("START_TIME".equals(ps[i].getName())) {
                    Object value = ps[i].getValue();
                    if (value instanceof String) {
                        // A value shaped like yyyy-MM-dd HH:mm:ss is cut to its first ten
                        // characters, yyyy-MM-dd. The string must be at least ten characters long,
                        // with the date first. Non-string values, such as the Date defaults, pass
                        // through unchanged.
                        value = ((String) value).substring(0, 10);
                    }
                    ps[i].setValue(value);

                } else if ("END_TIME".equals(ps[i].getName())) {
                    Object value = ps[i].getValue();
                    if (value instanceof String) {
                        String dateString = ((String) value).substring(0, 10);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            // Adds 24*60*60*1000 = 86,400,000 ms to midnight of the parsed day,
                            // then formats only the date. For example, an end of day D becomes day
                            // D+1.
                            Date newDate = new Date(sdf.parse(dateString).getTime() + 24 * 60 * 60 * 1000L);
                            value = sdf.format((newDate));

                        } catch (ParseException e) {
                            // An unparseable date prefix aborts creation of the data model with an
                            // unchecked exception.
                            throw new RuntimeException(e);
                        }

                    }
                    ps[i].setValue(value);
                }
            }

        }
        // Parameter values are bound to the query as JDBC parameters after the date adjustment above.
        List values = new ArrayList();
        // bindParameters fills values as it rewrites the query. The returned query text and the
        // collected values go to the data model together.
        String query = DBTableData.bindParameters(getQuery(), ps, values);

        return new MemCachedDBDataModel(getDataBaseConnection(), query, values.toArray());
    }


    /**
     * Subclasses return false to pass time parameters through unchanged, with full precision.
     */
    protected boolean onlyDay() {
        return true;
    }

    /**
     * 获取日志记录数据库连接
     *
     * @return com.fr.data.impl.Connection
     */
    protected com.fr.data.impl.Connection getDataBaseConnection() {
        return DBRecordXManager.getDB();
    }

    /**
     * 获取查询语句
     *
     * @return Query
     */
    protected abstract String getQuery();

    /**
     * 获取定义的 Parameter
     *
     * @return Parameter 数组
     */
    protected abstract Parameter[] getDefineParameters();
}
