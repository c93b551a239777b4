package com.fr.general;

import com.fr.base.ConfigManager;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the current thread is doing for the log (the session, the template executed or
 * written, the resource read, the SQL run), and the records made of it (in memory, the newest
 * MAX_RECORDS, cleaned by the days of FRLogCleanAttr).
 */
public class FRLogManager {

    /**
     * This caps the memory the records can take. Past it, the oldest records go first.
     */
    private static final int MAX_RECORDS = 10000;
    /**
     * 86,400,000 milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Each thread lazily gets its own Declared, so threads never see each other's state.
     */
    private static final ThreadLocal<Declared> DECLARED = new ThreadLocal<Declared>() {
        protected Declared initialValue() {
            return new Declared();
        }
    };
    private static final LinkedList<Record> RECORDS = new LinkedList<Record>();

    private FRLogManager() {
    }

    /**
     * Binds the session to the current thread.
     */
    public static void setSession(SessionIDInfor session) {
        DECLARED.get().session = session;
    }

    /**
     * Unbinds the session and forgets all declared for the current thread.
     */
    public static void releaseSession() {
        // remove, not a reset of the fields. A pooled thread then starts its next request with a
        // fresh Declared.
        DECLARED.remove();
    }

    /**
     * Declares that the thread starts executing the template with the parameters; the SQL
     * declared before is forgotten.
     */
    public static void declareExecuteStart(String bookPath, String param, DeclareRecordType type) {
        Declared d = DECLARED.get();
        d.bookPath = bookPath;
        d.paramInfo = param;
        d.type = type;
        // The SQL list is cleared so statements from the thread's previous execution are not shown
        // with this one.
        d.sqls.clear();
    }

    /**
     * Declares that the thread reads the resource (a template file).
     */
    public static void declareResourceReadStart(String path) {
        DECLARED.get().resource = path;
    }

    public static void declareResourceReadEnd() {
        DECLARED.get().resource = null;
    }

    /**
     * Declares that the thread writes the template (of the kind) to the web.
     */
    public static void declareWebWriteStart(String bookPath, Map parameters, DeclareRecordType type) {
        Declared d = DECLARED.get();
        d.bookPath = bookPath;
        d.paramInfo = FRLogger.createParamString(parameters);
        d.type = type;
        // Exceptions wrapped until declareWebWriteEnd mention the web write.
        d.writing = true;
    }

    public static void declareWebWriteEnd() {
        DECLARED.get().writing = false;
    }

    /**
     * Declares an SQL statement run for the current execution.
     */
    public static void declareSQL(String sql) {
        // Null statements are ignored.
        if (sql != null) {
            DECLARED.get().sqls.add(sql);
        }
    }

    /**
     * The SQL declared for the current execution, one statement a line.
     */
    public static String getDeclareSQLContent() {
        StringBuilder sb = new StringBuilder();
        for (String sql : DECLARED.get().sqls) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(sql);
        }
        return sb.toString();
    }

    /**
     * Wraps the exception with what the thread was doing (template, resource, parameters), so
     * the log tells where it happened. Unchecked exceptions that are already wrapped are kept.
     */
    public static RuntimeException createLogPackedException(Exception e) {
        // An exception already packed is returned as it is, so the context is not appended twice.
        if (e instanceof LogPackedException) {
            return (LogPackedException) e;
        }
        Declared d = DECLARED.get();
        StringBuilder sb = new StringBuilder();
        if (d.bookPath != null) {
            sb.append("template: ").append(d.bookPath);
        }
        if (d.resource != null) {
            sb.append(sb.length() > 0 ? ", " : "").append("resource: ").append(d.resource);
        }
        if (d.paramInfo != null && d.paramInfo.length() > 0) {
            sb.append(sb.length() > 0 ? ", " : "").append("parameters: ").append(d.paramInfo);
        }
        if (d.session != null) {
            sb.append(sb.length() > 0 ? ", " : "").append("session: ").append(d.session.getSessionID());
        }
        if (d.writing) {
            sb.append(sb.length() > 0 ? ", " : "").append("writing to the web");
        }
        // Like " (template: a.cpt, parameters: x=1)". Empty when nothing was declared.
        String where = sb.length() > 0 ? " (" + sb + ")" : "";
        // An error is recorded only when an execution kind was declared and error recording is on.
        if (d.type != null && LogConfig.getLogConfig().isRecordErr()) {
            record(d.type, d.bookPath, "error: " + e.getMessage() + where);
        }
        // The original exception stays as the cause. A null message shows as "null".
        return new LogPackedException(e.getMessage() + where, e);
    }

    /**
     * Whether records can be kept: the log config in force keeps at least one kind of record.
     */
    public static boolean isRecordOK() {
        LogConfig config = LogConfig.getLogConfig();
        return config.isRecordExe4page() || config.isRecordExe4form() || config.isRecordExp()
                || config.isRecordPrt() || config.isRecordErr();
    }

    /**
     * Keeps a record of the kind for the template.
     */
    public static void record(DeclareRecordType type, String bookPath, String info) {
        Record r = new Record(type, bookPath, info, new Date());
        Object config = ConfigManager.getProviderInstance();
        // A provider that is no ConfigManager gives no clean attribute, so no record is too old.
        FRLogCleanAttr clean = config instanceof ConfigManager ? ((ConfigManager) config).getLogCleanAttr() : null;
        // For 7 days, oldest is now minus 604,800,000 ms. The int days times the long DAY is
        // computed as a long. Long.MIN_VALUE keeps every record.
        long oldest = clean == null || clean.getKeepDays() <= 0 ? Long.MIN_VALUE : r.time.getTime() - clean.getKeepDays() * DAY;
        synchronized (RECORDS) {
            RECORDS.add(r);
            // The count is trimmed first, dropping from the oldest end.
            while (RECORDS.size() > MAX_RECORDS) {
                RECORDS.removeFirst();
            }
            // Only leading records are checked. The loop stops at the first one inside the window,
            // even if later ones are older.
            for (Iterator<Record> it = RECORDS.iterator(); it.hasNext(); ) {
                if (it.next().time.getTime() >= oldest) {
                    break;
                }
                it.remove();
            }
        }
    }

    /**
     * The kept records, oldest first.
     */
    public static List<Record> getRecords() {
        synchronized (RECORDS) {
            // A copy made under the lock, so callers can go through it without holding the lock.
            return new ArrayList<Record>(RECORDS);
        }
    }

    /**
     * A kept log record.
     */
    public static class Record {
        private final DeclareRecordType type;
        private final String bookPath;
        private final String info;
        private final Date time;

        Record(DeclareRecordType type, String bookPath, String info, Date time) {
            this.type = type;
            this.bookPath = bookPath;
            this.info = info;
            this.time = time;
        }

        public DeclareRecordType getType() {
            return type;
        }

        public String getBookPath() {
            return bookPath;
        }

        public String getInfo() {
            return info;
        }

        public Date getTime() {
            return time;
        }

        public String toString() {
            return time + " " + type + " " + bookPath + " " + info;
        }
    }

    /**
     * An exception with what the thread was doing when it happened.
     */
    private static class LogPackedException extends RuntimeException {
        LogPackedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * What the current thread declared.
     */
    private static class Declared {
        private SessionIDInfor session;
        private String bookPath;
        private String paramInfo;
        private DeclareRecordType type;
        private String resource;
        private boolean writing;
        /**
         * The list is final and cleared for each execution rather than replaced.
         */
        private final List<String> sqls = new ArrayList<String>();
    }
}
