/*
 * Lazily builds one shared DAO operator for the WriteStashData table and opens sessions from it.
 * The operator is created under a class lock and table-checked once; a failed check is only
 * logged, and the operator is still kept and returned.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseManagerFactory;

public class WriteStashDataManager {

	private static DataAccessObjectOperator stashDataManager = null;
		
    /**
     * Creates a session for maintaining write stash data.
     */
    public static DataAccessObjectSession createWriteStashDataSession() {
        return getStashDataJDBCDAOManager().startSession();
    }
    
    /**
     * Kept apart from StashDataDAO's operator, even though both read their connection from
     * PlatformXDB.
     */
    public static DataAccessObjectOperator getStashDataJDBCDAOManager() {
        synchronized (WriteStashDataManager.class) {
            if (stashDataManager == null) {
            	stashDataManager = DatabaseManagerFactory.createJDBCDAOManager(new WriteStashDataJDBCProperties());
                try {
                	stashDataManager.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            return stashDataManager;
        }
    }
}
