package com.fr.data.dao;

/**
 * A DAO manager: it creates the tables of its mapped classes and opens sessions on them.
 */
public interface DataAccessObjectOperator {

    DataAccessObjectSession startSession();

    /**
     * Creates the tables (and their unique keys) that do not exist yet.
     */
    void checkTables() throws Exception;
}
