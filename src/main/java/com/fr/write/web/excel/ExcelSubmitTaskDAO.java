package com.fr.write.web.excel;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the Excel submit tasks in the platform database.
 */
public class ExcelSubmitTaskDAO {
    /**
     * One instance, so all callers share one manager.
     */
    private static final ExcelSubmitTaskDAO INSTANCE = new ExcelSubmitTaskDAO();

    private DataAccessObjectOperator manager = null;

    private ExcelSubmitTaskDAO() {
    }

    public static ExcelSubmitTaskDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so the manager is made once, even when the first calls come together. Every
     * call starts a new session.
     */
    private synchronized DataAccessObjectSession createSession() {
        if (manager == null) {
            manager = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
                public ObjectTableMapper[] getAllObjTableMappers() {
                    return new ObjectTableMapper[]{ExcelSubmitTask.TABLE_MAPPER};
                }

                public Connection createDatabaseConnection() {
                    return PlatformXDB.getDB();
                }
            });
            try {
                // A failure is only logged. The manager is kept, and the tables are not checked
                // again.
                manager.checkTables();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return manager.startSession();
    }

    /**
     * Inserts the task; it gets its id.
     */
    public long save(ExcelSubmitTask task) throws Exception {
        return createSession().save(task);
    }

    public ExcelSubmitTask findByID(long id) throws Exception {
        return (ExcelSubmitTask) createSession().load(ExcelSubmitTask.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(ExcelSubmitTask.class);
    }

    public boolean deleteByID(long id) throws Exception {
        // A negative id, such as -1 of an unsaved task, deletes nothing and opens no session.
        return id >= 0 && createSession().deleteByPrimaryKey(ExcelSubmitTask.class, id);
    }

    /**
     * Only the name column is written; the other columns keep their values.
     */
    public boolean updateName(long id, String name) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(ExcelSubmitTask.NAME, name);
        return createSession().update(ExcelSubmitTask.class, id, values);
    }

    /**
     * Only the submit time is written; the other columns keep their values.
     */
    public boolean updateSubmitTime(long id, Date time) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(ExcelSubmitTask.SUBMIT_TIME, time);
        return createSession().update(ExcelSubmitTask.class, id, values);
    }
}
