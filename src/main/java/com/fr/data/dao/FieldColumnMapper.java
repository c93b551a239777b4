package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Clob;
import java.util.Date;

/**
 * The mapping of a field of a class to a column of its table. The field is read and written
 * directly (it may be private).
 */
public abstract class FieldColumnMapper {
    private String fieldName;
    private int sqlType;
    private String columnName;
    private ColumnSize columnSize;
    private boolean nullable;

    protected FieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean nullable) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        // A null column name means the column shares the name of the field.
        this.columnName = columnName == null ? fieldName : columnName;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    /**
     * The definition of the column in CREATE TABLE.
     */
    public String columnDefinition(Dialect dialect) {
        StringBuilder sb = new StringBuilder(columnName).append(' ')
                .append(dialect.columnType(sqlType, columnSize == null ? 0 : columnSize.getSize()));
        // A primary key is always NOT NULL, whatever nullable says.
        if (!nullable || isPrimaryKey()) {
            sb.append(" NOT NULL");
        }
        if (isPrimaryKey()) {
            sb.append(" PRIMARY KEY");
        }
        return sb.toString();
    }

    private Field field(Class cls) throws NoSuchFieldException {
        // The class and then each superclass is searched, so a field declared in a parent maps
        // too; the most derived declaration wins. setAccessible lets private fields be read and
        // written.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        // Thrown only after the whole chain, up to Object, has missed.
        throw new NoSuchFieldException(cls.getName() + "." + fieldName);
    }

    public Object getValue(Object bean) throws Exception {
        // The field is looked up again on every call, on the runtime class of the bean.
        return field(bean.getClass()).get(bean);
    }

    /**
     * Sets the field to the value read from the database, converted to the type of the field.
     */
    public void setValue(Object bean, Object value) throws Exception {
        Field f = field(bean.getClass());
        f.set(bean, convert(value, f.getType()));
    }

    private static Object convert(Object value, Class type) throws Exception {
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // A Clob is read whole into a String, from position 1, before converting.
            value = clob.getSubString(1, (int) clob.length());
        }
        if (value == null) {
            // A primitive field cannot hold null, so null becomes 0 or false there; wrapper and
            // other fields get null.
            if (type == long.class || type == int.class || type == short.class || type == byte.class) {
                return convert(Integer.valueOf(0), type);
            }
            if (type == double.class || type == float.class) {
                return convert(Double.valueOf(0), type);
            }
            if (type == boolean.class) {
                return Boolean.FALSE;
            }
            return null;
        }
        if (type == long.class || type == Long.class) {
            // Narrowing follows Java: 300 put into a byte field gives 44.
            return Long.valueOf(number(value).longValue());
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(number(value).intValue());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(number(value).shortValue());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(number(value).byteValue());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(number(value).doubleValue());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(number(value).floatValue());
        }
        if (type == boolean.class || type == Boolean.class) {
            // A number or text is true only for "1" or "true" in any case; "0", "yes" and
            // everything else give false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().equals("1") || Boolean.parseBoolean(value.toString()));
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Date.class && value instanceof Date) {
            // A Date field always gets a plain java.util.Date, so a Timestamp or java.sql.Date
            // from the driver is not stored as such.
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        // Text is trimmed and parsed as a BigDecimal; text that is not a number throws
        // NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }
}
