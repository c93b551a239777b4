package com.fr.write;

import com.fr.stable.script.CalculatorKey;

/**
 * A report whose cells are written back to the database. Submit code puts the report being
 * submitted into the Calculator under {@link #KEY}.
 */
public interface DMLReport {

    /**
     * The report being submitted sits under this key; DBCommitWrapper and DBWriteAction read it
     * from the calculator.
     */
    CalculatorKey KEY = CalculatorKey.createKey("DMLReport");
}
