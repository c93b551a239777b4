package com.fr.web.core.reserve;

import java.util.HashMap;
import java.util.Map;

/**
 * 导出报错现场信息收集器，用于导出弹出异常提示框
 */
public class ExportErrorCollector {
    /**
     * The map is static and accessed only while holding the collector's lock, and each stamp maps to at most one exception; adding
     * the same stamp again replaces the earlier one.
     */
    private static Map<String, Exception> errorMap = new HashMap<String, Exception>();

    private static ExportErrorCollector instance = null;

    private ExportErrorCollector() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static ExportErrorCollector getInstance() {
        if (instance == null) {
            instance = new ExportErrorCollector();
        }
        return instance;
    }

    public synchronized void addError(Exception e, String stamp) {
        errorMap.put(stamp, e);
    }

    /**
     * Returns the exception and removes it; returns null if the stamp is absent.
     */
    public synchronized Exception popError(String stamp) {
        if (errorMap.containsKey(stamp)) {
            Exception e = errorMap.get(stamp);
            errorMap.remove(stamp);
            return e;
        }
        return null;
    }
}
