/*
 * For "create_sl", writes soft-lock content derived from the current license into a file named
 * "System" under the environment home, then replies "success" or "failure". A temporary license
 * ends the method early with no response written. So does a "del" request while that path exists,
 * after the path is deleted. Any exception is logged and reported as "failure".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.regist.FRCoreContext;
import com.fr.stable.CodeUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UtilsRootCMD extends ActionNoSessionCMD {

	public String getCMD() {
		return "create_sl";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String success = "failure";
		try {
			if (FRCoreContext.currentLicense().isTemp()) {
				return;
			}
			String content = FRCoreContext.getSoftLockContent(CodeUtils.passwordEncode(FRCoreContext.currentLicense().getJSONObject().toString()));
			File fileDir = new File(ProductConstants.getEnvHome() + File.separator + "System");
			if (StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "del"))) {
				if (fileDir.exists()) {
					fileDir.delete();
					return;
				}
			}
			// Content is written only when the environment home exists or can be created;
			// otherwise the reply stays "failure".
			boolean mk = StableUtils.mkdirs(new File(ProductConstants.getEnvHome()));
			if (mk) {
				FileOutputStream fos = new FileOutputStream(fileDir);
			    OutputStreamWriter writer = new OutputStreamWriter(fos);
				BufferedWriter out = new BufferedWriter(writer);
				out.write(content);
				out.close();
				success = "success";
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(success);
		writer.flush();
		writer.close();
	}
}
