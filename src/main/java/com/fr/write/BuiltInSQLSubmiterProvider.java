package com.fr.write;

/**
 * The built-in submitter: writes the report data into a database table.
 */
public interface BuiltInSQLSubmiterProvider {

    /**
     * A null manipulation makes DBCommitWrapper.commit2db return without writing.
     */
    DBManipulation getDBManipulation();

    void setDBManipulation(DBManipulation dbManipulation);
}
