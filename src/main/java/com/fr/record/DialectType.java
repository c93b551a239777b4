package com.fr.record;

/**
 * The SQL dialects of the databases the log records are kept in. The records of the server live in
 * the platform's embedded H2 database.
 */
public enum DialectType {

    H2;

    /**
     * The query of the operation details of one record table (fr_exerecord, fr_exprecord or
     * fr_ptrecord): the kind of operation, the template, the type, the parameters and the time,
     * from the start day (included) to the end day (excluded), given as yyyy-MM-dd by the table
     * data parameters ${START_TIME} and ${END_TIME}, which the table data binds as JDBC parameters.
     *
     * @param tableName the record table
     * @return the select statement
     */
    public String getReportOpDetailTableData(String tableName) {
        // The kind literal comes from kindOf, which throws for any name but the three record
        // tables. The range is start inclusive and end exclusive, so back-to-back day ranges never
        // count a record twice.
        return "select '" + RecordTables.kindOf(tableName) + "' as " + RecordTables.COLUMN_KIND
                + ", " + RecordTables.COLUMN_TEMPLATE + ", " + RecordTables.COLUMN_TYPE
                + ", " + RecordTables.COLUMN_INFO + ", " + RecordTables.COLUMN_TIME
                + " from " + tableName
                + " where " + RecordTables.COLUMN_TIME + " >= cast(${START_TIME} as timestamp)"
                + " and " + RecordTables.COLUMN_TIME + " < cast(${END_TIME} as timestamp)";
    }
}
