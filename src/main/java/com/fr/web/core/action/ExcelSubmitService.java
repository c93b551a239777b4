/*
 * Entry point for op "excel_submit". It checks that the license supports multi-Excel import,
 * offers the request to another cluster node, and then requires an authenticated session. Only
 * then does it dispatch by the "cmd" parameter to one of its sub-commands. A request with no "cmd"
 * goes to the default command.
 */
package com.fr.web.core.action;

import com.fr.file.DefaultClusterServerProcessor;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * parameters(OP=excel_submit&cmd=...)
 *
 */
public class ExcelSubmitService extends NoSessionIDService {
    private ExcelSubmitTaskDAO submitTaskDAO = ExcelSubmitTaskDAO.getInstance();
    /**
     * Candidates for the cmd dispatcher; every instance is created once per service and shared
     * across requests.
     */
    private ActionNoSessionCMD[] noSessionCMDs = new ActionNoSessionCMD[]{
            new ExcelSubmitDefaultCMD(),
            new ExcelSubmitStatusCMD(),
            new ExcelTaskDeleteAction(),
            new ExcelSubmitCancelCMD(),
            new ExcelSubmitListCMD(),
            new ExcelSubmitQueryCMD(),
            new ExcelSubmitDeleteCMD(),
            new ExcelSubmitAction(),
            new ExcelSubmitProgressCMD(),
            new ExcelSubmitRetryCMD(),
            new ExcelSubmitCommitCMD(),
            new ExcelSubmitReadCMD(),
            new CheckRoleAction(),
            new ExcelSubmitCheckCMD(),
            new ExcelSubmitSaveCMD()
    };
    public String actionOP() {
        return "excel_submit";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An unlicensed edition fails with an exception before any parameter is read or any
        // request is forwarded.
        if (!VT4FR.MultiExcelImport.support()){
            throw new RegistEditionException(VT4FR.MultiExcelImport);
        }
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // When the cluster processor forwards the request to another machine, that machine answers
        // and this node does nothing more.
        if(dispatchToCluster(req, res)) {
            return;
        }
        // A session without the "fr_fs_auth_key" attribute gets the privilege error response, and
        // no command runs.
        if ((req.getSession().getAttribute("fr_fs_auth_key") != null) == false) {
            PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
            return;
        }
        // A missing cmd goes straight to the default command instead of through the dispatcher.
        if (cmd == null) {
            new ExcelSubmitDefaultCMD().actionCMD(req, res);
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, noSessionCMDs);
        }
    }

    private boolean dispatchToCluster(HttpServletRequest req, HttpServletResponse res) throws IOException {
        // Looks up a registered "ClusterServerProcessor", with DefaultClusterServerProcessor as
        // the fallback class; a null result means the request is handled locally.
        ClusterServerProcessor processor = (ClusterServerProcessor) ExtraClassManager.getInstance().getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
        if (processor != null) {
            return processor.dispatchToOtherMachine(req, res, new HashMap());
        }
        return false;
    }


}
