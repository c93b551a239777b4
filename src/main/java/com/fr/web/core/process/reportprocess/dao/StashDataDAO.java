/*
 * Reads and writes StashData rows through one shared DAO operator that is created lazily. Callers
 * use the single instance from getInstance, and every operation opens a fresh session from that
 * operator. The operator is built once under a class lock and has its tables checked when it is
 * created. The four-argument saveOrUpdate looks the record up by user id, task id and report path,
 * then either inserts a new bean or rewrites only the data column of the row it found.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DataAccessObjectOperator;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.web.core.process.reportprocess.StashData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StashDataDAO {
	private static StashDataDAO INSTANCE = new StashDataDAO();
	/**
	 * Stays null until the first call to getStashDataJDBCDAOManager, then is shared by every
	 * session.
	 */
	private static DataAccessObjectOperator stashDataManager = null;
	
	private StashDataDAO(){
		
	}
	
	public static StashDataDAO getInstance(){
		return INSTANCE;
	}
	
    private DataAccessObjectSession createSession() {
    	return createStashDataSession();
    }
    
    /**
     * Creates a session for maintaining stash data.
     */
    public static DataAccessObjectSession createStashDataSession() {
        return getStashDataJDBCDAOManager().startSession();
    }
    
    public static DataAccessObjectOperator getStashDataJDBCDAOManager() {
        // Locking on the class makes concurrent first callers build and table-check the operator
        // only once. If checkTables throws, the error is only logged and the operator is still
        // kept, so the check is not repeated later.
        synchronized (StashDataDAO.class) {
            if (stashDataManager == null) {
            	stashDataManager = DatabaseManagerFactory.createJDBCDAOManager(new StashDataJDBCProperties());
                try {
                	stashDataManager.checkTables();
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            return stashDataManager;
        }
    }
    
    public boolean saveOrUpdate(StashData ws) throws Exception {
        return createSession().saveOrUpdate(ws);
    }
    
    /**
     * Inserts a new record, or updates the data of the existing one.
     */
    public void saveOrUpdate(long userId, long taskId, String reportPath, String data) throws Exception {
    	// Example: with no row for user 3, task 7 and path p, a new bean with id -1 is saved; a
    	// second call with the same keys finds that row and replaces only its data.
    	StashData stashData = this.findByFieldValues(userId, taskId, reportPath);
    	if(stashData == null){
    		this.save(new StashData(userId, taskId, reportPath, data));
    	} else{
    		this.updateData(stashData.getId(), data);
    	}
    }
    
    public boolean delete(long userId, long taskId, String reportPath) throws Exception {
    	 // Matches rows on all three values at once; the boolean is whatever deleteByFields
    	 // reports.
    	 Map fieldValues = new HashMap();
         fieldValues.put(StashData.USER_ID, userId);
         fieldValues.put(StashData.TASK_ID, taskId);
         fieldValues.put(StashData.REPORT_PATH, reportPath);
         
         return this.createSession().deleteByFields(StashData.class, fieldValues);
    }
    
    public long save(StashData st) throws Exception {
        return createSession().save(st);
    }

    public boolean update(StashData st) throws Exception {
        return createSession().update(st);
    }

    public boolean delete(StashData st) throws Exception {
        // A null bean returns false without opening a session; an unsaved bean with id -1 also
        // ends in false through deleteByID.
        if (st != null) {
            return deleteByID(st.getId());
        }
        return false;
    }
    
    public boolean deleteByID(long id) throws Exception {
        // Negative ids, such as the -1 default of an unsaved bean, return false without a query.
        if (id >= 0) {
            return createSession().deleteByPrimaryKey(StashData.class, id);
        }
        return false;
    }
	
    public StashData findByID(long id) throws Exception {
        return (StashData)createSession().load(StashData.class, id);
    }
	
    public List findAll() throws Exception{
        return createSession().list(StashData.class);
    }
    
    /**
     * Updates the data column of the record with the given id.
     */
    public boolean updateData(long id, String data) throws Exception {
        if (id >= 0) {
            // Only the data column is sent, so the user id, task id and report path of the row
            // keep their values.
            HashMap<String, Object> dataValues = new HashMap<String, Object>();
            dataValues.put(StashData.DATA, data);
            return createSession().update(StashData.class, id, dataValues);
        }
        return false;
    }
    
    public List listByFieldValues(Map fieldValueMap) throws Exception{
        return createSession().listByFieldValues(StashData.class, fieldValueMap);
    }
    
    /**
     * Returns the first record matching the given values, or null.
     */
    public StashData findByFieldValues(long userId, long taskId, String reportPath){
    	Map fieldValues = new HashMap();
    	fieldValues.put(StashData.TASK_ID, taskId);
    	fieldValues.put(StashData.USER_ID, userId);
    	fieldValues.put(StashData.REPORT_PATH, reportPath);
   
        List list = createSession().listByFieldValues(StashData.class,fieldValues);
        // If several rows carry these values, the first one in the session's list is returned.
        if (list.isEmpty()) {
            return null;
        }
        return ((StashData)list.get(0));
    }
}
