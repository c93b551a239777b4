package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.SQLException;

/**
 * A connection given by the name of a connection of the server (DatasourceManager).
 */
public class NameDatabaseConnection implements Connection {
    public static final String XML_TAG = "DatabaseName";

    private String name;

    public NameDatabaseConnection() {
        this("");
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public java.sql.Connection createConnection() throws Exception {
        // The name is looked up on every call, so a change of the server's connection applies to
        // the next connection opened.
        Connection connection = DatasourceManager.getProviderInstance().getConnection(name);
        if (connection == null) {
            throw new SQLException("No database connection named " + name);
        }
        return connection.createConnection();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            String text = reader.getElementValue();
            // A tag without text keeps the current name.
            if (text != null) {
                name = text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        // Connections are equal by name only; String.valueOf keeps a null name from throwing.
        return o instanceof NameDatabaseConnection && String.valueOf(name).equals(String.valueOf(((NameDatabaseConnection) o).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    public String toString() {
        return name;
    }
}
