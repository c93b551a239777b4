/*
 * Routes remote-design requests under op "fr_remote_design" to a command chosen by the "cmd"
 * request parameter. process reads that parameter, calls prepare, then hands off to
 * dispatchRemoteDesign, passing the inherited sessionLock as the user argument and also as the
 * parameter object. The lookup first asks the plugin class manager for a command registered under
 * the op mark. If none is registered, it searches the built-in array in order, and any exception
 * from the chosen command is wrapped in InvalidUserException.
 */
package com.fr.web.core.action;

import com.fr.plugin.ExtraClassManager;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.core.reserve.ActionCMD4RemoteDesign;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet分发Action; 作为服务(op=fr_remote_design)分发设计器的远程设计命令
 */
public class ActionDispatcher extends RemoteDesignActionBase {

    /**
     * Built-in commands, searched in this order by dispatchRemoteDesign; matching is a
     * case-insensitive comparison with getCMD, so if two entries ever shared a name only the
     * earlier one would run.
     */
    private ActionCMD4RemoteDesign[] actions = {
            new SignInCMD(),
            new TestServerConnectionAction(),
            new GetLogMessageAction(),
            new EnvRoleAction(),
            new SaveResourceAction(),
            new CreateFileAction(),
            new DeleteFileAction(),
            new DesignFileExistsAction(),
            new DesignSharePathAction(),
            new DesignInstallReuFileAction(),
            new RemoveReuseFileAction(),
            new ReadSvgFileAction(),
            new GetLockAction(),
            new FileLockedAction(),
            new DesignReleaseLockCMD(),
            new PluginServiceDataAction(),
            new DesignCompileSourceCodeAction(),
            new ExecuteReportCMD(),
            new GetTablesAction(),
            new DesignGetSchemaAction(),
            new GetStoreProcedureParamsAction(),
            new StoreProcedureParamsAction(),
            new GetProcedureTextAction(),
            new SpColumnsNameAction(),
            new GetIsOracleCMD(),
            new TestConnectionCMD(),
            new ModifiedTablesAction(),
            new UpdateModifyTableCMD()
    };

    public String actionOP() {
        return "fr_remote_design";
    }

    /**
     * 分发设计器的命令; 加锁时以所有远程设计服务共用的用户信息同步
     */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        prepare(req, res);
        // The same sessionLock object goes in as both user and pm, so every command dispatched
        // from here sees one shared user info in both arguments.
        dispatchRemoteDesign(req, res, sessionLock, sessionLock, actionOP(), cmd, actions);
    }

    /**
     * 先从插件中查找命令，再从已有的Action集合中遍历，都没有找到则不做处理
     *
     * @param req           HttpServletRequest
     * @param res           HttpServletResponse
     * @param user          当前用户
     * @param pm            命令传递的参数 根据不同的cmd要传递的参数各不相同
     * @param mark          插件中命令的标记
     * @param action        传递的命令
     * @param designActions 当前已有的Action集合
     * @throws InvalidUserException 执行命令出错时抛出这个异常
     */
    public static void dispatchRemoteDesign(HttpServletRequest req, HttpServletResponse res,
                                            UserInfo user, Object pm, String mark, String action,
                                            ActionCMD4RemoteDesign[] designActions)
            throws InvalidUserException {
        // A plugin command registered under this mark and action takes precedence and shadows any
        // built-in command of the same name.
        ActionCMD4RemoteDesign actionCMD = (ActionCMD4RemoteDesign) ExtraClassManager.getInstance().getActionCMD(mark, action, ActionCMD4RemoteDesign.class);
        if (actionCMD != null) {
            try {
                actionCMD.actionCMD4User(req, res, user, pm);
            } catch (Exception e) {
                throw new InvalidUserException(action + " error", e);
            }
        } else {
            try {
                // A cmd of "DESIGN_FILE_EXISTS" still reaches DesignFileExistsAction because the
                // comparison ignores case; a null action matches nothing, since
                // equalsIgnoreCase(null) returns false, and the loop ends without writing a
                // response.
                for (ActionCMD4RemoteDesign d : designActions) {
                    if (d.getCMD().equalsIgnoreCase(action)) {
                        d.actionCMD4User(req, res, user, pm);
                        return;
                    }
                }
            } catch (Exception e) {
                throw new InvalidUserException(action + " error", e);
            }
        }
    }
}
