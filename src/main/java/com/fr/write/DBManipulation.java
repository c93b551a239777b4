package com.fr.write;

import com.fr.base.BaseFormula;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

/**
 * A built-in database write: the name of the database (a formula when it starts with "=") and
 * the DML config that says which table and columns get the report data.
 */
public class DBManipulation implements XMLable {

    private String dbName;
    private DMLConfig dmlConfig;

    public DBManipulation() {
    }

    public String getDBName() {
        return dbName;
    }

    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * The database name, the formula evaluated with the calculator when it is one.
     */
    public String getDBName(Calculator calculator) {
        // Only a name that can be a formula is evaluated. A failed evaluation falls back to the
        // raw text, and a null result gives null.
        if (dbName != null && StableUtils.canBeFormula(dbName)) {
            try {
                Object value = calculator.evalValue(dbName);
                return value == null ? null : value.toString();
            } catch (UtilEvalError e) {
                return dbName;
            }
        }
        return dbName;
    }

    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    /**
     * Reads the value of a column from the children of the element the reader stands on: a
     * ColumnRow element (a cell), a Formula element or an object element.
     */
    public static Object readColumnValue(XMLableReader reader) {
        // A one-slot array lets the anonymous reader hand the value out. With several value
        // children the last one wins; with none the result is null.
        final Object[] value = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (!r.isChildNode()) {
                    return;
                }
                String tag = r.getTagName();
                if ("ColumnRow".equals(tag)) {
                    // Missing column or row attributes read as 0.
                    value[0] = ColumnRow.valueOf(r.getAttrAsInt("column", 0), r.getAttrAsInt("row", 0));
                } else if ("Formula".equals(tag)) {
                    String content = r.getElementValue();
                    // An empty Formula element leaves the value null.
                    if (content != null) {
                        value[0] = BaseFormula.createFormulaBuilder().build(content);
                    }
                } else if (GeneralXMLTools.OBJECT_TAG.equals(tag)) {
                    value[0] = GeneralXMLTools.readObject(r);
                }
            }
        });
        return value[0];
    }

    /**
     * Writes a column value as readColumnValue reads it.
     */
    public static void writeColumnValue(XMLPrintWriter writer, Object value) {
        // A null value writes nothing, so it reads back as null.
        if (value instanceof ColumnRow) {
            ColumnRow cr = (ColumnRow) value;
            writer.startTAG("ColumnRow").attr("column", cr.getColumn()).attr("row", cr.getRow()).end();
        } else if (value instanceof BaseFormula) {
            writer.startTAG("Formula").textNode(((BaseFormula) value).getContent()).end();
        } else if (value != null) {
            GeneralXMLTools.writeObject(writer, value);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("DBName".equals(tag)) {
                String name = reader.getElementValue();
                // An empty DBName element keeps the current name.
                if (name != null) {
                    this.dbName = name;
                }
            } else if ("DMLConfig".equals(tag)) {
                Object config = GeneralXMLTools.readXMLable(reader);
                // Anything that is no DMLConfig is ignored and the current config stays.
                if (config instanceof DMLConfig) {
                    this.dmlConfig = (DMLConfig) config;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Null fields write no element, so a fresh instance reads them back as null.
        if (dbName != null) {
            writer.startTAG("DBName").textNode(dbName).end();
        }
        if (dmlConfig != null) {
            GeneralXMLTools.writeXMLable(writer, dmlConfig, "DMLConfig");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The config is cloned deeply so changing the copy's columns leaves this one alone. The
        // String name is shared.
        DBManipulation cloned = (DBManipulation) super.clone();
        if (dmlConfig != null) {
            cloned.dmlConfig = (DMLConfig) dmlConfig.clone();
        }
        return cloned;
    }

    public String toString() {
        return (dbName == null ? "" : dbName) + (dmlConfig == null ? "" : ":" + dmlConfig);
    }
}
