package com.fr.performance.info;

/**
 * Performance information of one write submit
 */
public interface ISubmitInfo {

    /**
     * @param time the submit time (ms)
     */
    void setSubmitTime(long time);

    /**
     * The submit time (ms)
     */
    long getSubmitTime();
}
