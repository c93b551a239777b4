package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A DAO session over JDBC. Each call opens a connection, runs its statements (values always
 * bound as JDBC parameters) and closes it. A failure is thrown as a RuntimeException.
 */
public class JDBCDAOSession implements DataAccessObjectSession {
    private JDBCDataAccessObjectOperator operator;

    public JDBCDAOSession(JDBCDataAccessObjectOperator operator) {
        this.operator = operator;
    }

    /**
     * A class without a mapping is refused before any connection opens.
     */
    private ObjectTableMapper mapper(Class cls) {
        ObjectTableMapper mapper = operator.getMapper(cls);
        if (mapper == null) {
            throw new IllegalArgumentException("No table mapping for " + cls.getName());
        }
        return mapper;
    }

    /**
     * Runtime exceptions pass through unchanged; checked ones are wrapped with their message and
     * cause.
     */
    private static RuntimeException fail(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }

    public long save(Object object) {
        ObjectTableMapper mapper = mapper(object.getClass());
        FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        Connection conn = null;
        try {
            conn = operator.createConnection();
            long id = -1;
            // Without a key mapper no key is assigned and -1 is returned.
            if (pk != null) {
                // The key field must hold a number. A negative key asks for a new one, which is
                // written back to the object before the values are read, so the insert carries it.
                id = ((Number) pk.getValue(object)).longValue();
                if (id < 0) {
                    id = nextId(conn, mapper, pk);
                    pk.setValue(object, Long.valueOf(id));
                }
            }
            StringBuilder sql = new StringBuilder("INSERT INTO ").append(mapper.getTable().toSQLName()).append(" (");
            StringBuilder marks = new StringBuilder();
            // Columns and ? marks are built in field order, the same order as the values below,
            // and the key is among them. Fields a and b give INSERT INTO T (a, b) VALUES (?, ?).
            for (int i = 0; i < fields.length; i++) {
                sql.append(i > 0 ? ", " : "").append(fields[i].getColumnName());
                marks.append(i > 0 ? ", ?" : "?");
            }
            sql.append(") VALUES (").append(marks).append(')');
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i].getValue(object);
            }
            execute(conn, sql.toString(), values);
            return id;
        } catch (Exception e) {
            throw fail(e);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * The next key of the table. A key is not given again once its row is deleted, as rows of
     * other tables may still refer to it: keys come from a sequence of the table, which starts
     * above the keys that the table holds.
     */
    private long nextId(Connection conn, ObjectTableMapper mapper, PrimaryKeyFCMapper pk) throws SQLException {
        // An empty table gives a NULL MAX, which reads as 0, so the sequence starts at 1 at least.
        long max = Math.max(queryLong(conn, "SELECT MAX(" + pk.getColumnName() + ") FROM " + mapper.getTable().toSQLName()), 0);
        String sequence = mapper.getTable().toSQLName() + "_ID";
        // The sequence is made once per table and named after it with _ID, so S.T gives S.T_ID.
        // Later calls reuse it, and their START WITH has no effect.
        execute(conn, "CREATE SEQUENCE IF NOT EXISTS " + sequence + " START WITH " + (max + 1), new Object[0]);
        // Rows saved with keys of their own can run ahead of the sequence; taking the larger of
        // the two keeps the new key above them all. With a MAX of 40 and a sequence value of 12,
        // the key is 41.
        return Math.max(queryLong(conn, "SELECT NEXT VALUE FOR " + sequence), max + 1);
    }

    private static long queryLong(Connection conn, String sql) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            // No row reads as 0, and so does SQL NULL through getLong.
            return rs.next() ? rs.getLong(1) : 0;
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
        }
    }

    public boolean update(Object object) {
        ObjectTableMapper mapper = mapper(object.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
        try {
            // Without a key no row can be picked, so nothing is written.
            if (pk == null) {
                return false;
            }
            List<Object> values = new ArrayList<Object>();
            StringBuilder sql = new StringBuilder("UPDATE ").append(mapper.getTable().toSQLName()).append(" SET ");
            boolean first = true;
            for (int i = 0; i < fields.length; i++) {
                // The key is left out of SET and added to WHERE last, matching the last ?.
                if (fields[i] == pk) {
                    continue;
                }
                sql.append(first ? "" : ", ").append(fields[i].getColumnName()).append(" = ?");
                values.add(fields[i].getValue(object));
                first = false;
            }
            sql.append(" WHERE ").append(pk.getColumnName()).append(" = ?");
            values.add(pk.getValue(object));
            return executeUpdate(sql.toString(), values.toArray()) > 0;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public boolean saveOrUpdate(Object object) {
        ObjectTableMapper mapper = mapper(object.getClass());
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        try {
            if (pk != null) {
                long id = ((Number) pk.getValue(object)).longValue();
                // A negative key, or one with no row, means a new object, which is saved. The load
                // opens a connection of its own.
                if (id >= 0 && load(object.getClass(), id) != null) {
                    return update(object);
                }
            }
            // Only true is returned here, not the key that save gives.
            save(object);
            return true;
        } catch (Exception e) {
            throw fail(e);
        }
    }

    public boolean update(Class cls, long id, Map fieldValues) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        // A null or empty map writes nothing and gives false.
        if (pk == null || fieldValues == null || fieldValues.isEmpty()) {
            return false;
        }
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("UPDATE ").append(mapper.getTable().toSQLName()).append(" SET ");
        Iterator it = fieldValues.entrySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Field names become column names; an unknown field throws before any connection
            // opens. Values are bound in the iteration order of the map, the same order as the SET
            // clauses.
            sql.append(first ? "" : ", ").append(column(mapper, entry.getKey())).append(" = ?");
            values.add(entry.getValue());
            first = false;
        }
        sql.append(" WHERE ").append(pk.getColumnName()).append(" = ?");
        values.add(Long.valueOf(id));
        return executeUpdate(sql.toString(), values.toArray()) > 0;
    }

    public boolean deleteByPrimaryKey(Class cls, long id) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        if (pk == null) {
            return false;
        }
        return executeUpdate("DELETE FROM " + mapper.getTable().toSQLName() + " WHERE " + pk.getColumnName() + " = ?",
                new Object[]{Long.valueOf(id)}) > 0;
    }

    public boolean deleteByFields(Class cls, Map fieldValues) {
        ObjectTableMapper mapper = mapper(cls);
        List<Object> values = new ArrayList<Object>();
        // A null or empty map gives no WHERE, so every row of the table is deleted.
        String where = where(mapper, fieldValues, values);
        return executeUpdate("DELETE FROM " + mapper.getTable().toSQLName() + where, values.toArray()) > 0;
    }

    public Object load(Class cls, long id) {
        ObjectTableMapper mapper = mapper(cls);
        PrimaryKeyFCMapper pk = mapper.getPrimaryKeyMapper();
        if (pk == null) {
            return null;
        }
        List list = query(mapper, " WHERE " + pk.getColumnName() + " = ?", new Object[]{Long.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List list(Class cls) {
        return query(mapper(cls), "", new Object[0]);
    }

    public List listByFieldValues(Class cls, Map fieldValues) {
        ObjectTableMapper mapper = mapper(cls);
        List<Object> values = new ArrayList<Object>();
        String where = where(mapper, fieldValues, values);
        return query(mapper, where, values.toArray());
    }

    public List listByFieldValue(Class cls, String field, Object value) {
        Map<String, Object> map = new java.util.HashMap<String, Object>();
        // A null value matches the rows where the column IS NULL.
        map.put(field, value);
        return listByFieldValues(cls, map);
    }

    private static String column(ObjectTableMapper mapper, Object field) {
        // The field is looked up by the string form of the key.
        FieldColumnMapper m = mapper.getMapper(String.valueOf(field));
        if (m == null) {
            throw new IllegalArgumentException("No field " + field + " in " + mapper.getClassType().getName());
        }
        return m.getColumnName();
    }

    private static String where(ObjectTableMapper mapper, Map fieldValues, List<Object> values) {
        if (fieldValues == null || fieldValues.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        Iterator it = fieldValues.entrySet().iterator();
        boolean first = true;
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(first ? "" : " AND ").append(column(mapper, entry.getKey()));
            // A null value is written as IS NULL, since "= NULL" matches no row in SQL. It takes
            // no ? and adds no value, so the values stay in line with the marks.
            if (entry.getValue() == null) {
                sb.append(" IS NULL");
            } else {
                sb.append(" = ?");
                values.add(entry.getValue());
            }
            first = false;
        }
        return sb.toString();
    }

    private List query(ObjectTableMapper mapper, String where, Object[] values) {
        FieldColumnMapper[] fields = mapper.getFieldColumnMappers();
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < fields.length; i++) {
            sql.append(i > 0 ? ", " : "").append(fields[i].getColumnName());
        }
        sql.append(" FROM ").append(mapper.getTable().toSQLName()).append(where);
        // Highest key first, which gives the newest-first order of the interface. With no key, the
        // order is left to the database.
        if (mapper.getPrimaryKeyMapper() != null) {
            sql.append(" ORDER BY ").append(mapper.getPrimaryKeyMapper().getColumnName()).append(" DESC");
        }
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = operator.createConnection();
            ps = conn.prepareStatement(sql.toString());
            bind(ps, values);
            rs = ps.executeQuery();
            List<Object> list = new ArrayList<Object>();
            while (rs.next()) {
                // A mapped class needs an accessible no-argument constructor.
                Object bean = mapper.getClassType().newInstance();
                for (int i = 0; i < fields.length; i++) {
                    // The columns were selected in field order, so column i + 1 belongs to field
                    // i.
                    fields[i].setValue(bean, rs.getObject(i + 1));
                }
                list.add(bean);
            }
            return list;
        } catch (Exception e) {
            throw fail(e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(conn);
        }
    }

    private int executeUpdate(String sql, Object[] values) {
        Connection conn = null;
        try {
            conn = operator.createConnection();
            return execute(conn, sql, values);
        } catch (Exception e) {
            throw fail(e);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    private static int execute(Connection conn, String sql, Object[] values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, values);
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }

    private static void bind(PreparedStatement ps, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            // Every java.util.Date that is not a Timestamp, java.sql.Date included, is bound as a
            // Timestamp, so the time of day is kept.
            if (values[i] instanceof java.util.Date && !(values[i] instanceof java.sql.Timestamp)) {
                ps.setTimestamp(i + 1, new java.sql.Timestamp(((java.util.Date) values[i]).getTime()));
            } else {
                // Parameters are numbered from 1.
                ps.setObject(i + 1, values[i]);
            }
        }
    }
}
