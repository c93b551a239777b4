package com.fr.base.chart;

/**
 * How the charts of one painter switch between each other.
 */
public interface ChangeConfigProvider {

    /**
     * Whether the charts are shown one at a time, switched in turn.
     */
    boolean useChangeModel();
}
