/*
 * Deletes one shared reusable element file named by the reuFileName request parameter. The file is
 * looked up in a fixed reuse folder under the environment's reportlets directory, unless a share
 * processor supplies its own directory. The reply is "true" or "false" as UTF-8 text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.ModuleShareProcessor;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 删除公用元素
 */
public class RemoveReuseFileAction extends AbstractRemoteDesignCMD {

    public RemoveReuseFileAction() {

    }

    public String getCMD() {
        return "design_remove_reufile";
    }

    /**
     * 根据登陆用户信息，执行命令
     *
     * @param req      请求
     * @param res      响应
     * @param userInfo 用户信息
     * @param model    模式
     * @throws Exception 异常
     */
    @Override
    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo userInfo, Object model) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        String dirPath = FRContext.getCurrentEnv().getPath();
        String path = StableUtils.pathJoin(new String[]{dirPath, "reportlets", "FineReport.Reuse"});
        // When a ModuleShareProcessor is registered, its share directory replaces the default one,
        // and the containment check below then measures against that directory.
        ModuleShareProcessor moduleShareProcessor = (ModuleShareProcessor) ExtraClassManager.getInstance().getSingle("ModuleShareProcessor");
        if(moduleShareProcessor != null){
            path = moduleShareProcessor.getShareDir();
        }
        String filename = WebUtils.getHTTPRequestParameter(req, "reuFileName");
        String reuseDir = path;
        path = StableUtils.pathJoin(new String[]{path, filename});
        File file = new File(path);
        // The && short-circuits, so StableUtils.deleteFile is never called for a name whose
        // canonical path falls outside the reuse directory, such as "../other.cpt".
        boolean result = isInsideDir(reuseDir, file) && StableUtils.deleteFile(file);
        writer.print(result);
        writer.flush();
        writer.close();
    }

    /**
     * Canonical-path containment test: a trailing separator is added to the base, the directory
     * itself does not count as inside, and an IOException gives false.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
