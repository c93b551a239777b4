/*
 * Answers the remote-design command "design_file_locked" with "true" or "false" in UTF-8. The
 * reply says whether the file named by "file_path" is locked by someone other than the requester
 * "id", using the lock owner recorded in the user's context.
 */
package com.fr.web.core.action;

import com.fr.general.ComparatorUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断文件是否已锁.
 */
public class FileLockedAction extends AbstractRemoteDesignCMD {

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception {

        String fileName = WebUtils.getHTTPRequestParameter(req, "file_path");
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        String owner = userInfo.getLockOwner(fileName);
        // If owner is "a" and id is "a" the answer is false. If owner is "b" and id is "a" it is
        // true. If there is no owner it is false.
        boolean isLocked = owner != null && !ComparatorUtils.equals(owner, id);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(isLocked);
        writer.flush();
        writer.close();

    }

    @Override
    public String getCMD() {
        return "design_file_locked";
    }
}
