package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A database connection definition: it opens JDBC connections.
 */
public interface Connection extends XMLable {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;
}
