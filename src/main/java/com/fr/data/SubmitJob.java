package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A job run when a report is submitted; the calculator holds the report and the parameters.
 */
public interface SubmitJob extends XMLable {

    /**
     * An exception thrown here ends the submit job.
     */
    void doJob(Calculator calculator) throws Exception;
}
