package com.fr.web.core.stash;

import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.WriteStashDataDAO;
import com.fr.write.StashDataProvider;

/**
 * Gives the write page the data the signed in user stashed for its report.
 */
public class WriteStashBridge implements StashDataProvider {

    public WriteStashBridge() {
    }

    public String getStashData(Repository repository) throws Exception {
        // No session, or a session that is not a report session, gives null, and the write page
        // gets no stashed data.
        Object infor = SessionDealWith.getSessionIDInfor(repository.getSessionID());
        if (!(infor instanceof ReportSessionIDInfor)) {
            return null;
        }
        // Stashed data is looked up by both the signed in user's name and the template path of the
        // session.
        String path = ((ReportSessionIDInfor) infor).getBookPath();
        String user = ProcessUtils.getCurrentUserName(repository.getHttpServletRequest());
        return WriteStashDataDAO.getInstance().findData(user, path);
    }
}
