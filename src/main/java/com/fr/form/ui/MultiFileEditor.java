package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A file upload editor: the accepted file types, the size limit in KB (0 for none) and whether
 * one or several files are kept.
 */
public class MultiFileEditor extends FieldEditor {

    private String accept;
    /**
     * Size limit in KB, where 0 means no limit.
     */
    private int maxSize = 0;
    private boolean singleFile = false;

    public String getXType() {
        return "multifile";
    }

    public String getAccept() {
        return accept;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isSingleFile() {
        return singleFile;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator, visitor);
        if (accept != null) {
            jo.put("accept", accept);
        }
        // maxSize and single are sent even at their defaults. accept is sent only when set.
        jo.put("maxSize", maxSize);
        jo.put("single", singleFile);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FileAttr".equals(reader.getTagName())) {
            // Reading FileAttr resets all three fields, and missing attributes take the defaults.
            this.accept = reader.getAttrAsString("accept", null);
            this.maxSize = reader.getAttrAsInt("maxSize", 0);
            this.singleFile = reader.getAttrAsBoolean("single", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // FileAttr is always written. accept is included only when it is not null.
        writer.startTAG("FileAttr");
        if (accept != null) {
            writer.attr("accept", accept);
        }
        writer.attr("maxSize", maxSize).attr("single", singleFile).end();
    }

    public boolean equals(Object obj) {
        return super.equals(obj)
                && ComparatorUtils.equals(accept, ((MultiFileEditor) obj).accept)
                && maxSize == ((MultiFileEditor) obj).maxSize
                && singleFile == ((MultiFileEditor) obj).singleFile;
    }
}
