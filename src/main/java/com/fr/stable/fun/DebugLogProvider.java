package com.fr.stable.fun;

/**
 * Receives debug log lines.
 */
public interface DebugLogProvider {

    /**
     * @param info the log line
     */
    void addLog(String info);
}
