package com.fr.data;

import com.fr.stable.script.CalculatorKey;

/**
 * A verify rule written as a class. While it runs for a row, the calculator holds under
 * CR_NAME_TAG the names of the cells of that row.
 */
public interface VerifyJob {
    /**
     * The key under which the calculator holds the cell names of the row being verified.
     */
    CalculatorKey CR_NAME_TAG = CalculatorKey.createKey("VerifyJob_CR_NAME");
}
