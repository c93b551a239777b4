package com.fr.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A parameter that stands for several fields: its value applies to each of the field names.
 */
public class MultiFieldParameter extends Parameter {
    private String[] fieldNames = new String[0];

    public MultiFieldParameter() {
        super();
    }

    public void setFieldNames(String[] fieldNames) {
        // Never null, so writeXML and clone need no check.
        this.fieldNames = fieldNames == null ? new String[0] : fieldNames;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Fields".equals(reader.getTagName())) {
            String fields = reader.getElementValue();
            // Names are split on commas and not trimmed; String.split drops trailing empty parts,
            // so "a,b," reads as two names. A name holding a comma comes back as several.
            setFieldNames(fields == null || fields.length() == 0 ? null : fields.split(","));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fieldNames.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(fieldNames[i]);
        }
        writer.startTAG("Fields").textNode(sb.toString()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        MultiFieldParameter cloned = (MultiFieldParameter) super.clone();
        // Own array, so changing an element in one copy does not show in the other.
        cloned.fieldNames = fieldNames.clone();
        return cloned;
    }
}
