/*
 * Replies to "fg_get_config" with a JSON object of log recording flags: exe, exp, prt and err come
 * from the configured LogConfig, and rdok comes from the logger.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConfigAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "fg_get_config";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = buildConfigJson();

        PrintWriter w = WebUtils.createPrintWriter(res);
        jo.write(w);
        w.flush();
        w.close();
    }

    private JSONObject buildConfigJson() throws Exception {
        LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
        // With no configured LogConfig, a newly constructed default supplies the four flags, so
        // the reply still carries all five keys instead of failing on null.
        if(logConfig == null) {
            logConfig = new LogConfig();
        }

        JSONObject jo = new JSONObject();
        jo.put("exe", logConfig.isRecordExe4page());
        jo.put("exp", logConfig.isRecordExp());
        jo.put("prt", logConfig.isRecordPrt());
        jo.put("err", logConfig.isRecordErr());
        jo.put("rdok", FRContext.getLogger().isRecordOK());
        return jo;
    }
}
