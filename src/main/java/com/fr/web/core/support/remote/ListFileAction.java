/*
 * Lists the files under a requested path for a remote design user and writes them to the response
 * as XML. The path, user id and web-report flag come from request parameters. The user name is
 * resolved through userInfo, and the listing comes from the current environment. Paths under
 * "reportlets" are filtered per user by DesignFileService, and each node is stamped with its lock
 * state and the user id before streaming.
 */
package com.fr.web.core.support.remote;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.AbstractRemoteDesignCMD;
import com.fr.web.core.action.DesignFileService;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ListFileAction extends AbstractRemoteDesignCMD
{
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock) throws Exception
    {
        // The whole request runs while holding the caller-supplied lock, so it never interleaves
        // with other work synchronized on that object.
        synchronized (lock) {
            String filePath = WebUtils.getHTTPRequestParameter(req, "file_path");
            String currentUserId = WebUtils.getHTTPRequestParameter(req, "currentUserId");
            String currentUserName = userInfo.getUserName(currentUserId);
            String isTempDir = WebUtils.getHTTPRequestParameter(req, "isWebReport");
            // A missing path, or an id whose user name is blank, ends the call without writing any
            // response body.
            if (filePath == null || StringUtils.isBlank(currentUserName)) {
                return;
            }
            Env env = FRContext.getCurrentEnv();

            FileNode[] files = null;
            // Only the exact value "true" selects the report-path listing; an absent or any other
            // value uses listFile.
            if(ComparatorUtils.equals(isTempDir, "true")) {
                files = env.listReportPathFile(filePath);
            } else {
                files = env.listFile(filePath);
            }
            // This is a plain prefix test, so a path such as "reportlets/sales" is filtered by the
            // user name, and a fresh empty list is passed along.
            if (filePath.startsWith("reportlets")) {
                ArrayList userInfolist = new ArrayList();
                files = DesignFileService.getInstance().getDesignFilterFile(currentUserName, files, userInfolist);
            }
            for (int j = 0; j < files.length; j++) {
                // The lock flag is looked up by each node's environment path, and every node
                // carries the requester's id.
                files[j].setLock(userInfo.isLocked(files[j].getEnvPath()));
                files[j].setUserID(currentUserId);
            }
            OutputStream out = res.getOutputStream();
            DavXMLUtils.writeXMLFileNodes(files, out);
            out.flush();
            out.close();
        }
    }

    public String getCMD()
    {
        return "design_list_file";
    }
}
