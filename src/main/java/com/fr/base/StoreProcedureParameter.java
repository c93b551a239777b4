package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;

/**
 * A parameter of a stored procedure: besides its name and value, its SQL type (java.sql.Types)
 * and whether it goes in, out or both.
 */
public class StoreProcedureParameter extends Parameter {
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final int INOUT = 2;

    private int type = Types.VARCHAR;
    private int schema = IN;

    public StoreProcedureParameter() {
        super();
    }

    public StoreProcedureParameter(String name, int type, int schema, Object value) {
        super(name, value);
        this.type = type;
        this.schema = schema;
    }

    public int getType() {
        return type;
    }

    public int getSchema() {
        return schema;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // This is the same Attributes tag that super.readXML reads the name from. A missing type
        // or schema falls back to VARCHAR or IN.
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            this.type = reader.getAttrAsInt("type", Types.VARCHAR);
            this.schema = reader.getAttrAsInt("schema", IN);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written without super.writeXML, so name, type and schema share one Attributes tag, as
        // readXML expects.
        writer.startTAG("Attributes").attr("name", getName()).attr("type", type).attr("schema", schema).end();
        com.fr.general.xml.GeneralXMLTools.writeObject(writer, getValue());
    }
}
