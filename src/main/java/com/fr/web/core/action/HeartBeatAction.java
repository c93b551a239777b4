/*
 * Handles the "heart_beat" remote command. When an "id" parameter is present it records that id's
 * heartbeat on the user info. Either way it writes the user's heartbeat info back as UTF-8 text,
 * so a request without an id only reads the status.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.core.reserve.ActionCMD4RemoteNoFile;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 心跳命令
 */
public class HeartBeatAction extends ActionCMD4RemoteNoFile {

    public String getCMD() {

        return "heart_beat";
    }

    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo user, Object pm) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        if (id != null) {
            user.updateHeartBeat(id);
        }
        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(user.getHeartBeatInfo());
        pw.flush();
        pw.close();
    }

}
