package com.fr.web.platform.tables;

import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.print.db.PrintDBHelper;

import java.sql.Connection;

/**
 * The tables of the print offset module in the platform database.
 */
public class PrintOffsetTables {

    /**
     * Creates the print offset tables that the database behind conn does not have yet.
     */
    public void generatorModuleTables(Connection conn) throws Exception {
        // The table definitions come from PrintDBHelper.PROPERTIES. The connection is not closed
        // here; it stays with the caller.
        new JDBCDataAccessObjectOperator(PrintDBHelper.PROPERTIES).checkTables(conn);
    }
}
