package com.fr.web.cache;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives each report cache an id unique in the server.
 */
public class ReportCacheIdGenerator {

    private static final AtomicLong COUNTER = new AtomicLong();
    /**
     * The start time prefix keeps ids from repeating across restarts; the counter starts at 1,
     * e.g. "rs-1".
     */
    private static final String PREFIX = Long.toString(System.currentTimeMillis(), 36) + "-";

    private ReportCacheIdGenerator() {
    }

    /**
     * @return a new id
     */
    public static String getId() {
        return PREFIX + COUNTER.incrementAndGet();
    }
}
