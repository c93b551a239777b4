/*
 * Renders the logmanager.html template for the fg_manager command, passing the current
 * log-recording switches as a JSON object under config and a needTitle value.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogManagerAction
  extends ActionNoSessionCMD
{
  public void actionCMD(HttpServletRequest req, HttpServletResponse res)
    throws Exception
  {
    HashMap parameterMap = new HashMap();
    parameterMap.put("config", getLogConfigJson());
    String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");
    // A non-blank needTitle is passed on as the raw string, while a missing or blank one becomes
    // Boolean true, so the template may see either type.
    if (StringUtils.isNotBlank(needTitle)) {
      parameterMap.put("needTitle", needTitle);
    } else {
      parameterMap.put("needTitle", Boolean.valueOf(true));
    }
    WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, parameterMap);
  }
  
  public String getCMD()
  {
    return "fg_manager";
  }
  
  private JSONObject getLogConfigJson()
    throws Exception
  {
    LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
    // With no stored log configuration, a default LogConfig supplies the flags; rdok alone comes
    // from the logger, not from the configuration.
    logConfig = logConfig == null ? new LogConfig() : logConfig;
    JSONObject json = new JSONObject();
    json.put("exe", logConfig.isRecordExe4page());
    json.put("exp", logConfig.isRecordExp());
    json.put("prt", logConfig.isRecordPrt());
    json.put("err", logConfig.isRecordErr());
    json.put("rdok", FRContext.getLogger().isRecordOK());




    return json;
  }
}
