/*
 * Handles lic_upload for a previously stored attachment chosen by the id parameter. It sends the
 * attachment back as a download and writes its bytes over the licence file under
 * WEB-INF/resources. It then switches registration to file-based licensing and restarts the core
 * context so the new licence is read. The body is the text true, or false if any step in the try
 * block threw.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.regist.LicenceAuthorizeConfig;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.FRLogger;
import com.fr.regist.FRCoreContext;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上传激活文件API
 */
public class LicenceUploadAction extends ActionNoSessionCMD {
	
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		boolean success = true;

		String attachId = WebUtils.getHTTPRequestParameter(req, "id");
		// An id containing a dot ends the request with an empty response; for example, "abc.lic"
		// splits into two parts.
		if (attachId.split("\\.").length != 1) {
			return;
		}

		Attachment attachment = AttachmentSource.getAttachment(attachId);
		// An unknown id also ends with an empty response, before any header is set.
		if (attachment == null) {
			return;
		}
		try {
			byte[] bytes = attachment.getBytes();
			// 下载激活文件
			setDownloadHeaders(req, res, attachment);
			// 拷贝激活文件到激活文件路径
			saveLicenceFile(req, bytes);
            // 重新读取激活文件
			FRCoreContext.destroy();
			// Order matters here: the core context is destroyed before the config is rewritten,
			// initialised again afterwards, and listeners are told of the change last.
			reloadLicence();
			FRCoreContext.init();
			FRCoreContext.fireLicenseChanged();
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			// A failure is logged and reported as false. Steps that already ran, such as the
			// overwritten licence file, are not undone.
			success = false;
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(success + "");
		writer.flush();
		writer.close();
	}

	// 重新加载激活文件
	private void reloadLicence() throws Exception {
		ConfigManager.getProviderInstance().getRegistConfig()
				.setType(LicenceAuthorizeConfig.Type.File);
		FRContext.getCurrentEnv().writeResource(
				ConfigManager.getProviderInstance());
	}

	// 下载激活文件
	private void setDownloadHeaders(HttpServletRequest req,
			HttpServletResponse response, Attachment attachment)
			throws UnsupportedEncodingException {
		String fileName = attachment.getFilename();
		String encodedFileName = Browser.resolve(req)
				.getEncodedFileName4Download(fileName);
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "max-age=" + 180);
		response.setHeader("Content-disposition", "attachment; filename="
				+ encodedFileName);
		response.setContentType("application/x-msdownload");
	}

	// 拷贝激活文件到激活文件路径
	private void saveLicenceFile(HttpServletRequest req, byte[] bytes)
			throws IOException {
		// The target path is the servlet context's real path, then WEB-INF/resources, then the
		// environment's licence name. An existing file there is overwritten.
		String rp = req.getSession().getServletContext()
				.getRealPath("/");
		String fileName = FRContext.getCurrentEnv().getLicName();
		String filePath = StableUtils.pathJoin(new String[] { rp, "WEB-INF",
				"resources", fileName });
		OutputStream os = new FileOutputStream(filePath);
		os.write(bytes);
		os.flush();
		os.close();
	}

	@Override
	public String getCMD() {
		return "lic_upload";
	}

}
