package com.fr.print.db;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.db.PlatformXDB;

/**
 * The print offsets and their IP links, kept in the platform database.
 */
public class PrintDBHelper {

    /**
     * Both mappers are listed so checkTables covers both tables.
     */
    public static final DatabaseAccessObjectProperties PROPERTIES = new DatabaseAccessObjectProperties() {
        public ObjectTableMapper[] getAllObjTableMappers() {
            return new ObjectTableMapper[]{PrinterOffsetAction.OBJECT_MAPPER, OffsetIPRelativeAction.OBJECT_MAPPER};
        }

        public Connection createDatabaseConnection() {
            return PlatformXDB.getDB();
        }
    };

    /**
     * Made once, under the class lock.
     */
    private static DataAccessObjectOperator manager = null;

    private PrintDBHelper() {
    }

    /**
     * A session on the print tables; the first call creates the tables that are missing.
     */
    public static DataAccessObjectSession createDAOSession() {
        synchronized (PrintDBHelper.class) {
            if (manager == null) {
                manager = DatabaseManagerFactory.createJDBCDAOManager(PROPERTIES);
                try {
                    // A failed table check is only logged. The manager stays set, so the check is
                    // not tried again and sessions are still given.
                    manager.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            // A new session on every call.
            return manager.startSession();
        }
    }
}
