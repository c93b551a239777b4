package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.LogRecord;

/**
 * Writes log records for the remote designer.
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Writes the records as XML: a Log element with one Record element each (time in
     * milliseconds, level, message, and the stack trace when there is one).
     */
    public static void writeXMLFileLogRecords(LogRecordTime[] records, OutputStream out) {
        // The writer is flushed, not closed; the caller owns the stream.
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        writer.startTAG("Log");
        for (int i = 0; records != null && i < records.length; i++) {
            LogRecord record = records[i].getLogRecord();
            writer.startTAG("Record")
                    .attr("time", records[i].getTime().getTime())
                    .attr("level", record.getLevel().getName())
                    .attr("message", record.getMessage() == null ? "" : record.getMessage());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                // The stack trace goes in as the text of the Record element.
                writer.textNode(trace.toString());
            }
            writer.end();
        }
        writer.end();
        writer.flush();
    }
}
