package com.fr.performance.status;

/**
 * Calculation state of a report session
 */
public enum ReportStatus {
    /**
     * Calculating
     */
    EXECUTING,
    /**
     * Calculated
     */
    COMPLETE
}
