package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Which records the log keeps: executions (of pages and of forms), exports, prints, errors.
 * There is one LogConfig in force (registerLogConfig); all kinds are kept by default.
 */
public class LogConfig implements XMLReadable, XMLWriter {

    public static final String XML_TAG = "LogConfig";

    /**
     * This instance is replaced as a whole by registerLogConfig and never changed in place here.
     */
    private static LogConfig current = new LogConfig();

    private boolean recordExe4page = true;
    private boolean recordExe4form = true;
    private boolean recordExp = true;
    private boolean recordPrt = true;
    private boolean recordErr = true;

    /**
     * The LogConfig in force.
     */
    public static LogConfig getLogConfig() {
        return current;
    }

    /**
     * Puts the LogConfig in force (null brings back the default one).
     */
    public static void registerLogConfig(LogConfig config) {
        // null puts back a new default with all kinds kept.
        current = config == null ? new LogConfig() : config;
    }

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void readXML(XMLableReader reader) {
        // Only attributes are read. A missing attribute means true, so a partial tag keeps the
        // unnamed kinds on.
        if (reader.isAttr()) {
            recordExe4page = reader.getAttrAsBoolean("exe4page", true);
            recordExe4form = reader.getAttrAsBoolean("exe4form", true);
            recordExp = reader.getAttrAsBoolean("exp", true);
            recordPrt = reader.getAttrAsBoolean("prt", true);
            recordErr = reader.getAttrAsBoolean("err", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must match those in readXML. If one is renamed, a saved false reads
        // back as true.
        writer.startTAG(XML_TAG)
                .attr("exe4page", recordExe4page)
                .attr("exe4form", recordExe4form)
                .attr("exp", recordExp)
                .attr("prt", recordPrt)
                .attr("err", recordErr)
                .end();
    }
}
