package com.fr.write;

import com.fr.report.web.ToolBarManager;
import com.fr.stable.web.Repository;

import javax.servlet.http.HttpServletRequest;
import java.util.List;
import java.util.Map;

/**
 * Bridge to the report process (workflow) platform, registered as the marked class
 * "processBridge" by the platform that hosts the reports. Callers skip the process steps when
 * nothing is registered.
 */
public interface ProcessProvider {

    Map mixProcessParameters(HttpServletRequest req, Repository repo);

    String getTaskAuthority(long taskId);

    /**
     * The default toolbar of a task report for the authority given by getTaskAuthority.
     */
    ToolBarManager createDefaultReportProcessToolbar(String taskAuthority, long taskId);

    boolean modifyToolbar(ToolBarManager[] toolBarManagers, List<ToolBarManager> toolBarList, String taskAuthority, long taskId);

    String getStashData(Repository req, long taskId) throws Exception;

    boolean isValidTaskUser(HttpServletRequest req, long taskId);
}
