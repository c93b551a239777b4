package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.report.report.Report;
import com.fr.stable.xml.XMLable;

import java.sql.Connection;
import java.util.Map;

/**
 * A submit action of a write report: writes the report data somewhere (a database, a class job).
 */
public interface SubmitVisitor extends XMLable {

    String getName();

    void setName(String name);

    /**
     * Submits the report data; parameters are the submit parameters and the progress marker.
     */
    void execute(Report report, TableDataSource dataSource, Map parameters) throws Exception;

    /**
     * The connection shared by the submits to the same database, null to let the visitor open
     * its own.
     */
    void setConnection(Connection connection);

    /**
     * Whether this is the built-in database submitter.
     */
    boolean isBuiltin();

    /**
     * Moves the cell references after rows or columns were inserted or removed.
     */
    Object __mod_column_row(MOD_COLUMN_ROW mc);

    /**
     * Redeclared public so that callers holding only the interface can copy a visitor, since
     * Object.clone is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
