package com.fr.write;

import com.fr.stable.web.Repository;

/**
 * Gives the data a user stashed (saved without submitting) for the report of a request.
 */
public interface StashDataProvider {

    /**
     * The stashed data of the report of the request, null or empty when nothing is stashed.
     */
    String getStashData(Repository repository) throws Exception;
}
