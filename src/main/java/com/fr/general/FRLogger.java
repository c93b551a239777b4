package com.fr.general;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The server log: writes through java.util.logging (logger "com.fr"). The records made in a
 * thread marked with setThreadLocal are also kept for that id, so a remote designer can fetch
 * them (getUserLogRecords).
 */
public class FRLogger {

    private static final FRLogger INSTANCE = new FRLogger();
    /**
     * Each id keeps at most this many records. When a new record comes to a full list, the oldest
     * one is dropped.
     */
    private static final int MAX_USER_RECORDS = 1000;

    private final Logger logger = Logger.getLogger("com.fr");
    private final ThreadLocal<String> threadId = new ThreadLocal<String>();
    /**
     * The records kept for each thread id, oldest first. Every access synchronizes on this map.
     */
    private final Map<String, List<LogRecordTime>> userRecords = new HashMap<String, List<LogRecordTime>>();

    private FRLogger() {
    }

    /**
     * The server logger.
     */
    public static FRLogger getLogger() {
        return INSTANCE;
    }

    public void info(String msg) {
        log(Level.INFO, msg, null);
    }

    public void error(String msg) {
        log(Level.SEVERE, msg, null);
    }

    public void error(String msg, Throwable e) {
        log(Level.SEVERE, msg, e);
    }

    /**
     * Logs an error that is written whatever the server log level is.
     */
    public void errorWithServerLevel(String msg, Throwable e) {
        LogRecord record = createRecord(Level.SEVERE, msg, e);
        Level old = logger.getLevel();
        // A null level is left alone. The level is raised only when this logger's own level is
        // above SEVERE (for example OFF).
        if (old != null && old.intValue() > Level.SEVERE.intValue()) {
            logger.setLevel(Level.SEVERE);
            try {
                logger.log(record);
            } finally {
                // The old level is put back even when a handler throws, so the raise lasts for
                // this one record only.
                logger.setLevel(old);
            }
        } else {
            logger.log(record);
        }
        // The record is kept for the thread after the level has been put back.
        keepForThread(record);
    }

    /**
     * Sets the lowest level that is written.
     */
    public void setLogLevel(Level level) {
        if (level != null) {
            logger.setLevel(level);
        }
    }

    /**
     * Marks the current thread: its records are kept for the id until cleared.
     */
    public void setThreadLocal(String id) {
        threadId.set(id);
    }

    /**
     * The records kept for the id, oldest first.
     */
    public List getUserLogRecords(String id) {
        synchronized (userRecords) {
            List<LogRecordTime> list = userRecords.get(id);
            // The caller gets a copy, so it can read without holding the lock while other threads
            // keep adding. An unknown id gives an empty list.
            return list == null ? new ArrayList() : new ArrayList(list);
        }
    }

    /**
     * Forgets the records kept for the id.
     */
    public void clearPrintedLogRecords(String id) {
        synchronized (userRecords) {
            userRecords.remove(id);
        }
    }

    /**
     * Whether the execution, export and print records can be kept (see FRLogManager).
     */
    public boolean isRecordOK() {
        return FRLogManager.isRecordOK();
    }

    /**
     * The parameters as "name=value" pairs separated by commas, for the log.
     */
    public static String createParamString(Map paraMap) {
        if (paraMap == null || paraMap.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Pairs come in the map's iteration order.
        for (Iterator it = paraMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append(',');
            }
            // A null value gives "key=", and a whole double prints without ".0": {a=1.0} gives
            // "a=1".
            sb.append(entry.getKey()).append('=').append(GeneralUtils.objectToString(entry.getValue()));
        }
        return sb.toString();
    }

    private void log(Level level, String msg, Throwable e) {
        // A record below the level is never built. It is not walked through the stack and not kept
        // for the thread either.
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord record = createRecord(level, msg, e);
        logger.log(record);
        keepForThread(record);
    }

    private LogRecord createRecord(Level level, String msg, Throwable e) {
        LogRecord record = new LogRecord(level, msg);
        record.setLoggerName(logger.getName());
        record.setThrown(e);
        // The first frame outside this class is the caller. Without this walk, the source would
        // name a method of the logger itself.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(FRLogger.class.getName())) {
                record.setSourceClassName(stack[i].getClassName());
                record.setSourceMethodName(stack[i].getMethodName());
                break;
            }
        }
        return record;
    }

    private void keepForThread(LogRecord record) {
        String id = threadId.get();
        if (id == null) {
            return;
        }
        synchronized (userRecords) {
            List<LogRecordTime> list = userRecords.get(id);
            if (list == null) {
                list = new ArrayList<LogRecordTime>();
                userRecords.put(id, list);
            }
            // The oldest record is dropped before the add, so the list never grows past
            // MAX_USER_RECORDS.
            if (list.size() >= MAX_USER_RECORDS) {
                list.remove(0);
            }
            // The kept time is the record's own creation time, not the time of this call.
            list.add(new LogRecordTime(new Date(record.getMillis()), record));
        }
    }
}
