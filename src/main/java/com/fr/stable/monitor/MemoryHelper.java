package com.fr.stable.monitor;

/**
 * Watches the memory of the server, so that long computations can stop before it runs out.
 */
public class MemoryHelper {

    /**
     * One processor for the whole server, so the property is read only once.
     */
    private static final MemoryAlarmProcessor PROCESSOR = new MemoryAlarmProcessor();

    private MemoryHelper() {
    }

    public static MemoryAlarmProcessor getMemoryAlarmProcessor() {
        return PROCESSOR;
    }

    /**
     * Stops the current computation when the memory in use passes the alarm ratio of the most
     * memory the JVM may use (the system property fr.memory.alarm, 0.95 by default).
     */
    public static class MemoryAlarmProcessor {

        private final double alarmRatio;

        MemoryAlarmProcessor() {
            double ratio = 0.95;
            String value = System.getProperty("fr.memory.alarm");
            if (value != null) {
                try {
                    ratio = Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    // Text that is not a number falls back to the default; any parsed number is
                    // kept, even outside 0 to 1.
                    ratio = 0.95;
                }
            }
            this.alarmRatio = ratio;
        }

        /**
         * Throws a MemoryAlarmException when the memory in use is over the alarm ratio.
         */
        public void interruptIfConditionMet() {
            Runtime runtime = Runtime.getRuntime();
            // e.g. with 1000MB max and ratio 0.95, the alarm fires once more than 950MB is in use.
            long used = runtime.totalMemory() - runtime.freeMemory();
            long max = runtime.maxMemory();
            // maxMemory gives Long.MAX_VALUE when there is no limit; then, and for 0, no alarm is
            // raised.
            if (max > 0 && max != Long.MAX_VALUE && used > alarmRatio * max) {
                // Shifting by 20 turns bytes into whole MB, rounding down.
                throw new MemoryAlarmException("Memory alarm: " + (used >> 20) + "MB used of " + (max >> 20)
                        + "MB, the computation is stopped.");
            }
        }
    }

    /**
     * Thrown to stop a computation that would use up the memory.
     */
    public static class MemoryAlarmException extends RuntimeException {
        public MemoryAlarmException(String message) {
            super(message);
        }
    }
}
