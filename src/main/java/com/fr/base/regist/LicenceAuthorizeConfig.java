package com.fr.base.regist;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Where the licence comes from
 */
public class LicenceAuthorizeConfig implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "LicenceAuthorizeConfig";

    /**
     * Where the licence comes from
     */
    public enum Type {
        /**
         * From the licence file in the resources folder of the env
         */
        File,
        /**
         * No licence is read
         */
        None
    }

    private Type type = Type.File;

    public void setType(Type type) {
        // Null resets to File, the default.
        this.type = type == null ? Type.File : type;
    }

    /**
     * Whether the licence file is used
     */
    public boolean isUseFile() {
        return type == Type.File;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String t = reader.getAttrAsString("type", Type.File.name());
            // Anything other than exactly "None", including a missing attribute or "none", reads
            // as File.
            setType(Type.None.name().equals(t) ? Type.None : Type.File);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes the constant name that readXML reads back, so renaming a constant breaks stored
        // configs.
        writer.startTAG(XML_TAG).attr("type", type.name()).end();
    }
}
