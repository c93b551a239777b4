package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DataAccessObjectSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Saves, finds and deletes the write data a user stashed for a report, one record per user name
 * and report path. Without a signed in user the records go under the name " ".
 */
public class WriteStashDataDAO {
    private static final WriteStashDataDAO INSTANCE = new WriteStashDataDAO();
    /**
     * Null and empty user names both map here, so all anonymous users share one record per report.
     */
    private static final String ANONYMOUS = " ";

    private WriteStashDataDAO() {
    }

    public static WriteStashDataDAO getInstance() {
        return INSTANCE;
    }

    private DataAccessObjectSession createSession() {
        return WriteStashDataManager.createWriteStashDataSession();
    }

    private static String userName(String userName) {
        // find, saveOrUpdate and delete all apply this mapping, which keeps stored rows and
        // lookups matching.
        return userName == null || userName.length() == 0 ? ANONYMOUS : userName;
    }

    /**
     * A report without a path (an embedded one) is stored under the empty path.
     */
    private static String path(String reportPath) {
        return reportPath == null ? "" : reportPath;
    }

    /**
     * Stores the data of the user for the report, replacing what was stashed before.
     */
    public synchronized void saveOrUpdate(String userName, String reportPath, String data) throws Exception {
        WriteStashData stash = find(userName, reportPath);
        if (stash == null) {
            // The name and path are stored normalized so that find matches them later.
            createSession().save(new WriteStashData(userName(userName), path(reportPath), data));
        } else {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put(WriteStashData.DATA, data);
            // Only the data column changes; the user name and path of the record stay.
            createSession().update(WriteStashData.class, stash.getId(), values);
        }
    }

    /**
     * The record of the user for the report, null when nothing is stashed.
     */
    public WriteStashData find(String userName, String reportPath) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(WriteStashData.USER_NAME, userName(userName));
        values.put(WriteStashData.REPORT_PATH, path(reportPath));
        List list = createSession().listByFieldValues(WriteStashData.class, values);
        // If several records match, the first one listed is used.
        return list == null || list.isEmpty() ? null : (WriteStashData) list.get(0);
    }

    /**
     * The data the user stashed for the report, null when there is none.
     */
    public String findData(String userName, String reportPath) throws Exception {
        WriteStashData stash = find(userName, reportPath);
        return stash == null ? null : stash.getData();
    }

    /**
     * Deletes what the user stashed for the report.
     */
    public boolean delete(String userName, String reportPath) throws Exception {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put(WriteStashData.USER_NAME, userName(userName));
        values.put(WriteStashData.REPORT_PATH, path(reportPath));
        // This deletes every record matching both the normalized user name and the path.
        return createSession().deleteByFields(WriteStashData.class, values);
    }
}
