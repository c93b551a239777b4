/*
 * Receives the content of a .reu file upload into the server's share path. Each request streams
 * its body into a folder named after the file, less its ".reu" suffix, writing module.xml for a
 * partial step and help.xml for the step flagged complete. On the complete step the folder is
 * zipped into the .reu file and then deleted. The response body is just "true" or "false".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.NetworkHelper;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.general.http.HttpClient;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 上传.reu文件内容到服务器, 完成后压缩保存为.reu文件
 */
public class DesignInstallReuFileAction extends AbstractRemoteDesignCMD {
    public DesignInstallReuFileAction() {
    }

    public String getCMD() {
        return "design_install_reufile";
    }

    public void actionCMD4User(HttpServletRequest req, HttpServletResponse res,
                               UserInfo userInfo, Object attachment) throws Exception {

        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        // result stays false when the name check fails, so a rejected name still gets a "false"
        // reply.
        boolean result = false;
        InputStream in = HttpClient.getInputStream(req);

        String path = FRContext.getCurrentEnv().getSharePath();
        String reuFileName = WebUtils.getHTTPRequestParameter(req, "reuFileName");

        // 文件名不能跳出共享目录
        if (StringUtils.isNotEmpty(reuFileName) && reuFileName.endsWith(".reu") && !reuFileName.contains("..")) {
            // For example "demo.reu" gives the folder "demo" under the share path, and the same
            // folder is reused across the requests of one upload.
            String zipFolder = reuFileName.replace(".reu", "");
            boolean isComplete = NetworkHelper.getHTTPRequestBoolParameter(req, "isComplete");

            String decompressFolderPath = StableUtils.pathJoin(new String[]{path, zipFolder});
            File decompressFolder = new File(decompressFolderPath);
            try {
                StableUtils.mkdirs(decompressFolder);
                File moduleFile;

                // A non-complete request always overwrites module.xml, and the complete request
                // writes help.xml next to it.
                if (!isComplete) {
                    moduleFile = new File(StableUtils.pathJoin(new String[]{decompressFolderPath, "module.xml"}));
                } else {
                    moduleFile = new File(StableUtils.pathJoin(new String[]{decompressFolderPath, "help.xml"}));
                }
                OutputStream fileOut = new FileOutputStream(moduleFile);
                IOUtils.copyBinaryTo(in, fileOut);
                fileOut.close();
                result = true;
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                result = false;
            }
            
            if(isComplete){
                File reuFile = new File(StableUtils.pathJoin(new String[]{path, reuFileName}));
                File dicFile = new File(decompressFolderPath);
            	// The && short-circuits: if writing help.xml failed, nothing is zipped and result
            	// stays false, but the folder is still deleted on the next line.
            	result = result && (compressDirectoryToZip(reuFile, dicFile));
                StableUtils.deleteFile(new File(decompressFolderPath));
            }
        }



        writer.print(result);
        writer.flush();
        writer.close();
    }
    
    /**
     * Zips the whole folder into reuFile and reports success as a boolean. If reuFile cannot be
     * created it returns false before opening any stream. Zip errors are logged and turned into
     * false, and the finally block closes the file stream on every path.
     */
    private static boolean compressDirectoryToZip(File reuFile, File dicFile) throws Exception {
    	FileOutputStream out = null;
    	try {
    		if (!StableUtils.makesureFileExist(reuFile)) {
    			return false;
    		}
    		out = new FileOutputStream(reuFile);
    		ZipOutputStream zmos = new ZipOutputStream(out);
    		// Entry names are encoded in GBK, so non-ASCII file names in the folder keep that
    		// encoding inside the archive.
    		zmos.setEncoding("GBK");
    		IOUtils.zip(zmos, dicFile, null);
    		zmos.closeEntry();
    		zmos.close();
    		FRContext.getLogger().info("complete compress files");
    		StableUtils.deleteFile(dicFile);
    		return true;
    	} catch (Exception e) {
    		FRLogger.getLogger().error(e.getMessage(), e);
    		return false;
    	} finally {
    		if (out != null) {
    			out.close();
    		}
    	}
    }
}
