/*
 * Answers utils_reportlets with the reportlets folder tree, written as comma-separated object
 * literals without outer brackets. buildTree lists one folder through the current environment and
 * calls itself for each subdirectory, so the whole tree is read on every request.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletsTreeAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        writer.print(buildTree("reportlets"));

        writer.flush();

        writer.close();
    }

    public String getCMD() {
        return "utils_reportlets";
    }

    private static StringBuffer buildTree(String path) {
        StringBuffer rets = new StringBuffer();

        // A listing failure is logged and then treated like an empty folder, which returns an
        // empty buffer.
        FileNode[] fileList = null;

        try {
            fileList = FRContext.getCurrentEnv().listFile(path);
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }

        if (fileList == null || fileList.length == 0) {
            return rets;
        }

        StringBuffer dirs = new StringBuffer();
        StringBuffer files = new StringBuffer();

        for (int i = 0; i < fileList.length; i++) {
            FileNode fl = fileList[i];

            // This strips the "reportlets/" prefix, assuming the env path starts with it; for
            // example, reportlets/sales/a.cpt becomes sales/a.cpt. It runs before the .svn check,
            // so every entry needs a path longer than the prefix.
            String fileName = fl.getEnvPath().substring(("reportlets".length() + 1));

            if (ComparatorUtils.equals(fl.getName(), ".svn")) {
                continue;
            }

            // Folders and files go into separate buffers, so each level lists all its folders
            // before its files.
            StringBuffer sb = fl.isDirectory() ? dirs : files;

            if (sb.length() > 0) {
                sb.append(',');
            }

            sb.append('{');
            sb.append("text:'").append(CodeUtils.javascriptEncode(fl.getName())).append('\'');

            // File entries carry dir, the relative path, JavaScript-encoded and then CJK-encoded.
            // Folder entries carry an items array built by recursion.
            if (!fl.isDirectory()) {
                sb.append(',');
                sb.append("dir:'").append(CodeUtils.cjkEncode(CodeUtils.javascriptEncode(fileName))).append('\'');
            } else if (fl.isDirectory()) {
                sb.append(',');
                sb.append("items:").append('[').append(buildTree(fl.getEnvPath())).append(']');
            }

            sb.append('}');
        }

        rets.append(dirs);

        // The comma joining the two groups is added only when both groups are non-empty.
        if (dirs.length() > 0 && files.length() > 0) {
            rets.append(',');
        }

        rets.append(files);

        return rets;
    }
}
