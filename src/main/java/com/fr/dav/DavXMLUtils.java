package com.fr.dav;

import com.fr.base.ModifiedTable;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.filetree.FileNode;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * The xml the server and the remote designer exchange
 */
public class DavXMLUtils {

    private DavXMLUtils() {
    }

    /**
     * Reads a connection: the root node has a class attribute, the content is the connection xml
     */
    public static Connection readXMLDatabaseConnection(InputStream in) throws Exception {
        Object obj = readClassNode(in);
        // Any other class read from the stream gives null, not an error.
        return obj instanceof Connection ? (Connection) obj : null;
    }

    /**
     * Reads a procedure: the root node has a class attribute, the content is the procedure xml
     */
    public static StoreProcedure readXMLStoreProcedure(InputStream in) throws Exception {
        Object obj = readClassNode(in);
        return obj instanceof StoreProcedure ? (StoreProcedure) obj : null;
    }

    private static Object readClassNode(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        try {
            // A null reader gives null. The stream is closed here in every case, so callers must
            // not reuse it.
            return reader == null ? null : GeneralXMLTools.readXMLable(reader);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the modified names: &lt;ModifiedTables&gt;&lt;Modified name="" modifier=""/&gt;...
     *
     * @return the modifications, null when there is none
     */
    public static ModifiedTable readXMLModifiedTables(InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        final ModifiedTable modified = new ModifiedTable();
        try {
            if (reader != null) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "Modified".equals(r.getTagName())) {
                            // Modified entries without a name are skipped. A missing modifier is
                            // stored as null.
                            String name = r.getAttrAsString("name", null);
                            if (name != null) {
                                modified.getModifierMap().put(name, r.getAttrAsString("modifier", null));
                            }
                        }
                    }
                });
            }
        } finally {
            in.close();
        }
        // An empty list reads as null, so an empty ModifiedTables element written by
        // writeXMLModifiedTables comes back as null.
        return modified.getModifierMap().isEmpty() ? null : modified;
    }

    public static void writeXMLModifiedTables(ModifiedTable modified, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("ModifiedTables");
        // A null table writes just the empty root element.
        if (modified != null) {
            for (Map.Entry<String, String> entry : modified.getModifierMap().entrySet()) {
                writer.startTAG("Modified").attr("name", entry.getKey()).attr("modifier", entry.getValue()).end();
            }
        }
        writer.end();
        // The stream is flushed but not closed; the caller owns it.
        writer.flush();
    }

    public static void writeXMLBoolean(boolean value, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Boolean").attr("value", value).end();
        writer.flush();
    }

    public static void writeXMLFileNodes(FileNode[] nodes, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("FileNodes");
        // A null array writes the same as an empty one: just the root element.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            writer.startTAG("FileNode")
                    .attr("envPath", nodes[i].getEnvPath())
                    .attr("isDir", nodes[i].isDirectory())
                    .attr("modified", nodes[i].getLastModified())
                    .attr("lock", nodes[i].isLock())
                    .attr("userID", nodes[i].getUserID())
                    .end();
        }
        writer.end();
        writer.flush();
    }

    public static void writeXMLFileParameters(ParameterProvider[] parameters, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("ParameterProviders");
        StableXMLUtils.writeParameters(writer, parameters);
        writer.end();
        writer.flush();
    }

    public static void writeXMLFileProcedureText(String text, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Null text is written as an empty element.
        writer.startTAG("ProcedureText").textNode(text == null ? "" : text).end();
        writer.flush();
    }

    public static void writeXMLFileSQLTable(TableProcedure[] tables, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("SQLTables");
        for (int i = 0; tables != null && i < tables.length; i++) {
            writer.startTAG("SQLTable")
                    .attr("schema", tables[i].getSchema())
                    .attr("name", tables[i].getName())
                    .attr("type", tables[i].getType())
                    .end();
        }
        writer.end();
        writer.flush();
    }

    public static void writeXMLFileSchema(String[] schemas, OutputStream out) {
        writeNames("Schemas", "Schema", schemas, out);
    }

    public static void writeXMLSPColumns(String[] columnNames, OutputStream out) {
        writeNames("SPColumns", "Column", columnNames, out);
    }

    private static void writeNames(String rootTag, String tag, String[] names, OutputStream out) {
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG(rootTag);
        for (int i = 0; names != null && i < names.length; i++) {
            // Each name gets its own element, in array order.
            writer.startTAG(tag).textNode(names[i]).end();
        }
        writer.end();
        writer.flush();
    }
}
