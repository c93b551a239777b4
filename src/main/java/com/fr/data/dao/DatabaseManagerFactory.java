package com.fr.data.dao;

/**
 * Creates the DAO managers.
 */
public class DatabaseManagerFactory {

    private DatabaseManagerFactory() {
    }

    /**
     * Each call makes a new manager.
     */
    public static DataAccessObjectOperator createJDBCDAOManager(DatabaseAccessObjectProperties properties) {
        return new JDBCDataAccessObjectOperator(properties);
    }
}
