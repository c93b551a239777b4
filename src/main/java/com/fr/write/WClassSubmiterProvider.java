package com.fr.write;

import com.fr.data.SubmitJob;

/**
 * The class submitter: runs a user submit job.
 */
public interface WClassSubmiterProvider {

    /**
     * The user job this submitter runs when the report is submitted.
     */
    SubmitJob getSubmitJob();

    void setSubmitJob(SubmitJob submitJob);
}
