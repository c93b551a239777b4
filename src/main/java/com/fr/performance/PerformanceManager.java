package com.fr.performance;

import com.fr.performance.info.ISubmitInfo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Performance records of this machine: cache hits, ended sessions, write submits and their time.
 * Recording can be paused per thread (e.g. when recalculating).
 */
public class PerformanceManager {

    /**
     * These are shared by all callers. Every record call asks RECORDER_MANAGER about the calling
     * thread at that moment.
     */
    private static final RecorderManager RECORDER_MANAGER = new RecorderManager();
    private static final Recorder RECORDER = new Recorder();
    private static final InfoFactory INFO_FACTORY = new InfoFactory();

    private PerformanceManager() {
    }

    public static Recorder getRecorder() {
        return RECORDER;
    }

    public static RecorderManager getRecorderManager() {
        return RECORDER_MANAGER;
    }

    public static InfoFactory getInfoFactory() {
        return INFO_FACTORY;
    }

    /**
     * Recording switch per thread; on by default
     */
    public static class RecorderManager {

        /**
         * Unset means enabled. A value that has been set stays with the thread until it is set
         * again.
         */
        private final ThreadLocal<Boolean> threadEnabled = new ThreadLocal<Boolean>();

        /**
         * Whether the current thread records
         */
        public boolean isEnabled() {
            Boolean t = threadEnabled.get();
            return t == null || t.booleanValue();
        }

        /**
         * Sets whether the current thread records
         */
        public void setThreadEnabled(boolean b) {
            threadEnabled.set(Boolean.valueOf(b));
        }
    }

    /**
     * Performance records
     */
    public static class Recorder {

        /**
         * AtomicLong lets many threads update the counters without locking.
         */
        private final AtomicLong cacheHits = new AtomicLong();
        private final AtomicLong completedSessions = new AtomicLong();
        private final AtomicLong submitCount = new AtomicLong();
        private final AtomicLong submitTime = new AtomicLong();

        /**
         * Records a report taken from the cache
         */
        public void recordReportFromCache() {
            // Counts only when the calling thread currently records, so hits during a paused
            // recalculation are not counted.
            if (RECORDER_MANAGER.isEnabled()) {
                cacheHits.incrementAndGet();
            }
        }

        /**
         * Records an ended session
         */
        public void completeRecorder() {
            if (RECORDER_MANAGER.isEnabled()) {
                completedSessions.incrementAndGet();
            }
        }

        /**
         * Records a write submit
         */
        public void recordSubmitInfo(ISubmitInfo info) {
            // A null info is ignored. The submit time in ms is added to the running total at the
            // same time as the count.
            if (info != null && RECORDER_MANAGER.isEnabled()) {
                submitCount.incrementAndGet();
                submitTime.addAndGet(info.getSubmitTime());
            }
        }
    }

    /**
     * Makes performance information
     */
    public static class InfoFactory {

        public ISubmitInfo createSubmitInfo() {
            // A new holder is made on each call, and its time starts at 0 until set.
            return new ISubmitInfo() {
                private long time;

                public void setSubmitTime(long t) {
                    time = t;
                }

                public long getSubmitTime() {
                    return time;
                }
            };
        }
    }
}
