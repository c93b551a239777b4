package com.fr.log;

import com.fr.general.FRLogger;

/**
 * Gives the server logger.
 */
public class FRLoggerFactory {

    private FRLoggerFactory() {
    }

    /**
     * Returns what FRLogger.getLogger() returns, so both give the same logger.
     */
    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
