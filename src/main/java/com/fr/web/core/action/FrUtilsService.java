/*
 * Handles op "fr_utils" for the root user only, dispatching by cmd to file and tree utility
 * commands. Its static helper turns a directory of the current environment into a nested JSON tree
 * of folders and report files. The helper lists the children and skips ".svn" folders and files
 * with any extension other than ".cpt". It then recurses into each subfolder, taking node IDs from
 * the shared generator.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * parameters(OP=fr_utils&cmd=(...))
 *
 */
public class FrUtilsService extends NoSessionIDService {


    public String actionOP() {
        return "fr_utils";
    }

    private ActionNoSessionCMD[] utilsCMDs = new ActionNoSessionCMD[]{
            new UtilsTreeCMD(),
            new UtilsFileCMD(),
            new UtilsDirCMD(),
            new ReportletsTreeAction(),
            new GcAction(),
            new UtilsListCMD(),
            new UtilsRootCMD()
    };

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Non-root callers are stopped here; the response is left to checkIsRoot.
        if (!PrivilegeManager.checkIsRoot(req, res)) {
            return;
        }
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, utilsCMDs);
    }

    /**
     * @param parentDir        父目录名称
     * @param idGenerator      generate Node id
     * @return The JSONArray to tree
     */
    public static JSONArray buildFileTree(String parentDir, IdGenerator idGenerator) {
        JSONArray treeArray = new JSONArray();
        // Stays null when listing throws, so a failed listing is logged and gives an empty array,
        // just as an empty directory does.
        FileNode[] fileNodes = null;
        try {
            fileNodes = FRContext.getCurrentEnv().listFile(parentDir);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        if (fileNodes == null || fileNodes.length == 0) {
            return treeArray;
        }

        for (int i = 0; i < fileNodes.length; i++) {
            FileNode childNode = fileNodes[i];
            // 过滤SVN目录
            if ((ComparatorUtils.equals(childNode.getName(), ".svn"))) {
                continue;
            }
            if (!childNode.isDirectory()) {
                // 有扩展名的文件只显示CPT文件
                int dotIndex = childNode.getName().lastIndexOf(".");
                if (dotIndex >= 0 &&
                        (!ComparatorUtils.equals(childNode.getName().substring(dotIndex), ".cpt"))){
                    continue;
                }
            }
            // Removes "reportlets" and the separator after it, 11 characters, so
            // "reportlets/sub/a.cpt" becomes "sub/a.cpt"; this assumes every path starts with that
            // prefix.
            String reportletPath = childNode.getEnvPath().substring("reportlets".length() + 1);

            JSONObject jo = new JSONObject();

            // The object is added before its fields are set, so a JSONException leaves a partly
            // filled node in the tree.
            treeArray.put(jo);

            try {
                jo.put("id", idGenerator.generateId());
                jo.put("text", childNode.getName());
                jo.put("reportletPath", reportletPath);
                jo.put("complete", true);
                jo.put("showcheck", true);
                jo.put("isexpand", false);
                if (childNode.isDirectory()) {
                    jo.put("hasChildren", true);
                    // Each subfolder is listed recursively with the same generator, so IDs stay
                    // unique across the whole tree.
                    jo.put("ChildNodes", buildFileTree(childNode.getEnvPath(), idGenerator));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

        }
        return treeArray;
    }
}
