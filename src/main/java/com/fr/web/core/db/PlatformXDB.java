package com.fr.web.core.db;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;

import java.io.File;

/**
 * The platform's own embedded database (H2), kept in the env folder under embed/: the print
 * offsets, stash data and other tables of the server's modules live there.
 */
public class PlatformXDB {

    private static final String DRIVER = "org.h2.Driver";

    private PlatformXDB() {
    }

    /**
     * The connection to the platform database of the current env.
     */
    public static Connection getDB() {
        // The env path is resolved on every call, so the database follows the current env, as
        // <env>/embed/platform in jdbc:h2:<env>/embed/platform.
        String path = new File(FRContext.getCurrentEnv().getPath(), "embed" + File.separator + "platform").getAbsolutePath();
        // A new connection object is made each call; nothing is cached here.
        return new JDBCDatabaseConnection(DRIVER, "jdbc:h2:" + path, "sa", "");
    }
}
