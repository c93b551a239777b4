package com.fr.write.web.excel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the data read from an uploaded Excel file (the book of its sheets) by key (the session id
 * of the page), so that the import steps need not read the file again.
 */
public class SheetDataManager {
    private static final SheetDataManager INSTANCE = new SheetDataManager();

    /**
     * A plain HashMap: every access is inside a synchronized method.
     */
    private final Map<String, Object> data = new HashMap<String, Object>();

    private SheetDataManager() {
    }

    public static SheetDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null key is ignored. A null value is stored like any other value.
     */
    public synchronized void putData(String key, Object value) {
        if (key != null) {
            data.put(key, value);
        }
    }

    public synchronized Object getData(String key) {
        return key == null ? null : data.get(key);
    }

    /**
     * Entries stay until removed here.
     */
    public synchronized void removeDataByKey(String key) {
        if (key != null) {
            data.remove(key);
        }
    }
}
