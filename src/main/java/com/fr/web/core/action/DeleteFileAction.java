/*
 * Handles the "delete_file" command. It joins file_path onto the environment path and refuses any
 * target whose canonical form lies outside that directory. For an accepted target it tries to move
 * the file to the system trash through the JNA FileUtils, and uses the environment's own deletion
 * when no trash exists or the move throws. The reply is "true" or "false" as UTF-8 text.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;
import com.sun.jna.platform.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 删除指定文件(移到回收站)
 */
public class DeleteFileAction extends AbstractRemoteDesignCMD {

    public DeleteFileAction(){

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
        boolean result = deleteFile2(WebUtils.getHTTPRequestParameter(req, "file_path"));
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(result);
        writer.flush();
        writer.close();
    }

    /**
     * 获取命令的CMD.
     *
     * @return 命令的CMD.
     */
    public String getCMD() {
        return "delete_file";
    }

    private boolean deleteFile2(String filePath){

        FileUtils fileUtils = FileUtils.getInstance();
        String dirPath = StableUtils.getEnvPath();
        String delPath = StableUtils.pathJoin(new String[]{dirPath, filePath});
        // The containment test is done on the absolute joined path, while the environment
        // fallbacks below receive the original relative file_path.
        if(!isInsideDir(dirPath, new File(delPath))){
            return false;
        }
        // On the trash route, success means moveToTrash returned without an IOException; an
        // IOException is logged at info level, and then the environment deletion decides the
        // result.
        if(fileUtils.hasTrash()){
            try {
                fileUtils.moveToTrash(new File[]{new File(delPath)});
                return true;
            }catch(IOException e){
                FRLogger.getLogger().info(e.getMessage());
                return FRContext.getCurrentEnv().deleteFile(filePath);
            }
        }else {
            FRLogger.getLogger().info("No Trash Available");
            return FRContext.getCurrentEnv().deleteFile(filePath);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The base
     * gets a trailing separator, so "/env-old/a" is not treated as inside "/env", and the
     * directory itself does not count as inside. An IOException while resolving counts as outside.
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
