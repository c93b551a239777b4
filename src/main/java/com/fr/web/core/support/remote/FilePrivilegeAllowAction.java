/*
 * Answers the design_filefolder_allow command by writing true or false in UTF-8, telling whether
 * the named user may access the given report path; an unknown user raises InvalidUserException.
 */
package com.fr.web.core.support.remote;

import com.fr.web.core.action.AbstractRemoteDesignCMD;
import com.fr.web.core.action.DesignFileService;
import com.fr.web.core.action.InvalidUserException;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FilePrivilegeAllowAction
  extends AbstractRemoteDesignCMD
{
  @Override
  public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object lock)
    throws Exception
  {
    String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path").replace('\\', "/".charAt(0));
    String currentUserName = WebUtils.getHTTPRequestParameter(req, "current_uid");
    currentUserName = userInfo.getUserName(currentUserName);
    if (currentUserName == null) {
      throw new InvalidUserException("invalid user.");
    }
    

    // After backslashes become slashes, everything before the first slash is dropped, so
    // reportlets/a/b.cpt is checked as /a/b.cpt, and a path with no slash is checked as the empty
    // string.
    int index = reportPath.indexOf("/");
    String path = index < 0 ? "" : reportPath.substring(index);
    
    boolean result = DesignFileService.getInstance().hasFilePrivilege(currentUserName, path);
    PrintWriter printWriter = WebUtils.createPrintWriter(res, "UTF-8");
    printWriter.print(result);
    printWriter.flush();
    printWriter.close();
  }
  
  public String getCMD()
  {
    return "design_filefolder_allow";
  }
}
