package com.fr.web;

import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

/**
 * Reading the session behind a repository.
 */
public class RepositoryHelper {

    private RepositoryHelper() {
    }

    /**
     * @return the session of the repository, null when it has none
     */
    public static SessionIDInfor getSessionIDInfor(Repository repo) {
        // Any repository that is not a RepositoryDeal gives null, as does one without a session.
        return repo instanceof RepositoryDeal ? ((RepositoryDeal) repo).getSessionIDInfor() : null;
    }
}
