package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;

/**
 * Builds a pool of data sources for a calculator.
 */
public interface DataSourcePoolProcessor {

    /**
     * @param calculator holder of the calculator
     * @param names      names of the data sources, null for all
     */
    void createDataSourcePool(ObjectHolder calculator, String[] names);
}
