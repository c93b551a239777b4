package com.fr.data.core;

import com.fr.data.condition.FormulaCondition;
import com.fr.data.impl.Connection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FRLogger;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

/**
 * Reading and writing the conditions, comparators and connections of data in XML. Each is
 * written as a node whose attribute "class" names its class, its content inside.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    public static Condition readXMLCondition(XMLableReader reader) {
        Condition condition = (Condition) newInstance(reader, Condition.class);
        // A node without a usable class still gives a FormulaCondition that reads the content, so
        // this never returns null.
        if (condition == null) {
            condition = new FormulaCondition();
        }
        reader.readXMLObject(condition);
        return condition;
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        if (condition == null) {
            return;
        }
        // The class name written here is what newInstance reads back, so renaming or moving a
        // condition class stops files already saved from reading it.
        writer.startTAG("Condition").attr("class", condition.getClass().getName());
        condition.writeXML(writer);
        writer.end();
    }

    public static Comparator readXMLComparator(XMLableReader reader) {
        // Unlike conditions and connections, a comparator has no default: it may be null, and its
        // content is read only when it is XMLable.
        Comparator comparator = (Comparator) newInstance(reader, Comparator.class);
        if (comparator instanceof XMLable) {
            reader.readXMLObject((XMLable) comparator);
        }
        return comparator;
    }

    public static void writeXMLComparator(XMLPrintWriter writer, Comparator comparator) {
        if (comparator == null) {
            return;
        }
        writer.startTAG("Comparator").attr("class", comparator.getClass().getName());
        if (comparator instanceof XMLable) {
            ((XMLable) comparator).writeXML(writer);
        }
        writer.end();
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        Connection connection = (Connection) newInstance(reader, Connection.class);
        if (connection == null) {
            connection = new NameDatabaseConnection();
        }
        reader.readXMLObject(connection);
        return connection;
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        if (connection == null) {
            return;
        }
        writer.startTAG("Connection").attr("class", connection.getClass().getName());
        connection.writeXML(writer);
        writer.end();
    }

    /**
     * A new instance of the class named by the attribute "class" of the node, null when there
     * is none or it is no type.
     */
    private static Object newInstance(XMLableReader reader, Class type) {
        String className = reader.getAttrAsString("class", null);
        if (className == null) {
            return null;
        }
        try {
            // The class needs an accessible no-argument constructor. An instance of another type
            // is dropped as null, so the caller's default is used.
            Object o = Class.forName(className).newInstance();
            return type.isInstance(o) ? o : null;
        } catch (Exception e) {
            FRLogger.getLogger().error("Cannot make " + className + ": " + e.getMessage(), e);
            return null;
        }
    }
}
