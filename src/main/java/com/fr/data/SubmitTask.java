package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;

import java.sql.Connection;

/**
 * A submit job with the database connection of the submit. While the job runs, the calculator
 * holds the connection under CONNECTION_KEY.
 */
public interface SubmitTask extends SubmitJob {
    /**
     * The key under which the calculator holds the connection while doJob runs.
     */
    CalculatorKey CONNECTION_KEY = CalculatorKey.createKey("SubmitTaskConnection");

    void setConnection(Connection connection);

    /**
     * The name of the database the job writes to, null when it does not say.
     */
    String getDBName(Calculator calculator);
}
