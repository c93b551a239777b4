package com.fr.web.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The report entries by template path.
 */
public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final Map<String, ReportEntry> entries = new ConcurrentHashMap<String, ReportEntry>();

    private ReportCacheManager() {
    }

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param bookPath the template path
     * @return its entry, created the first time
     */
    public ReportEntry getReportEntry(String bookPath) {
        // The lookup and the put must be one step; the lock makes two threads asking for the same
        // path share one entry.
        synchronized (entries) {
            ReportEntry entry = entries.get(bookPath);
            if (entry == null) {
                entry = new ReportEntry(bookPath);
                // Entries are never removed, so one entry lives per path asked.
                entries.put(bookPath, entry);
            }
            return entry;
        }
    }
}
