/*
 * Adds no behavior of its own: it hands the JDBC operator to JDBCDAOSession and exposes the result
 * as a DataAccessObjectSession.
 */
package com.fr.web.core.action;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.JDBCDAOSession;
import com.fr.data.dao.JDBCDataAccessObjectOperator;

public class JdbcDataAccessSession extends JDBCDAOSession implements DataAccessObjectSession {
    public JdbcDataAccessSession(JDBCDataAccessObjectOperator jdbcDataAccessObjectOperator) {
        super(jdbcDataAccessObjectOperator);
    }
}
