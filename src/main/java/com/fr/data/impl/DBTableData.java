package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A table data made by an SQL query on a database connection. Each ${name} of the query (also
 * '${name}' in quotes) becomes a JDBC parameter bound to the value of the parameter name.
 */
public class DBTableData extends AbstractParameterTableData {
    private Connection database;
    private String query = "";

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public String getQuery() {
        return query;
    }

    public DataModel createDataModel(Calculator calculator) {
        ParameterProvider[] ps = processParameters(calculator);
        List values = new ArrayList();
        String sql = bindParameters(query, ps, values);
        return new MemCachedDBDataModel(database, sql, values.toArray());
    }

    /**
     * The query with '?' in place of each ${name}; the values of the names are added to values
     * in order.
     */
    public static String bindParameters(String query, ParameterProvider[] ps, List values) {
        // Example: "a = '${x}' and b = ${y}" gives "a = ? and b = ?" and adds the values of x and
        // y in that order.
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (true) {
            int start = query.indexOf("${", pos);
            // A "${" with no closing "}" ends the scan; the rest is copied unchanged.
            int end = start < 0 ? -1 : query.indexOf('}', start + 2);
            if (end < 0) {
                sb.append(query.substring(pos));
                return sb.toString();
            }
            int from = start;
            int to = end + 1;
            // Quotes are dropped only when they stand on both sides. The start > 0 test keeps
            // charAt off index -1.
            if (start > 0 && query.charAt(start - 1) == '\'' && to < query.length() && query.charAt(to) == '\'') {
                from--;
                to++;
            }
            sb.append(query, pos, from).append('?');
            // The name is trimmed and matched ignoring case. The first matching provider wins, and
            // an unknown name binds null.
            values.add(valueOf(query.substring(start + 2, end).trim(), ps));
            pos = to;
        }
    }

    private static Object valueOf(String name, ParameterProvider[] ps) {
        for (int i = 0; ps != null && i < ps.length; i++) {
            if (name.equalsIgnoreCase(ps[i].getName())) {
                return ps[i].getValue();
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Connection".equals(tagName)) {
                this.database = DataCoreXmlUtils.readXMLConnection(reader);
            } else if ("Query".equals(tagName)) {
                String text = reader.getElementValue();
                // A Query tag without text leaves an empty query.
                this.query = text == null ? "" : text;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No Connection tag is written when there is no database.
        if (database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, database);
        }
        writer.startTAG("Query").textNode(query).end();
    }
}
