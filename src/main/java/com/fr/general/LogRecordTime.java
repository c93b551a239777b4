package com.fr.general;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * A log record with the time it was made.
 */
public class LogRecordTime {

    /**
     * Neither field is checked for null. FRLogger takes the time from the record's own millis.
     */
    private final Date time;
    private final LogRecord logRecord;

    public LogRecordTime(Date time, LogRecord logRecord) {
        this.time = time;
        this.logRecord = logRecord;
    }

    public Date getTime() {
        return time;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }
}
