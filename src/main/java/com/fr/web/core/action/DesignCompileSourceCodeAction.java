/*
 * Reads the whole request body as UTF-8 source text, compiles it through the current environment,
 * and writes the compile result back to the client as JSON.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.http.HttpClient;
import com.fr.stable.JavaCompileInfo;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 编译源码命令
 */
public class DesignCompileSourceCodeAction extends AbstractRemoteDesignCMD{
	
	/**
	 * 获取命令名称
	 * @return 命令名称
	 */
	public String getCMD(){
		return "design_compile_source_code";
	}
	
	@Override
	public void actionCMD4User(HttpServletRequest req, HttpServletResponse res, UserInfo user, Object obj)
			throws Exception {
		
		InputStream is = HttpClient.getInputStream(req);
		
		BufferedReader reader=new BufferedReader(new InputStreamReader(is, "UTF-8"));
		
		StringBuilder builder=new StringBuilder();
		String line=null;
		// readLine strips line endings, so each line gets the platform separator appended again.
		// The text passed to the compiler therefore always ends with a separator, even when the
		// body did not.
		while((line=reader.readLine())!=null){
			builder.append(line).append(System.getProperty("line.separator"));
		}
		
		// The compile result carries its own outcome; the JSON response is written from it whether
		// compilation succeeded or not.
		JavaCompileInfo info=FRContext.getCurrentEnv().compilerSourceCode(builder.toString());
		
		try {
			PrintWriter printWriter=WebUtils.createPrintWriter(res,"UTF-8");
			printWriter.print(info.createJSON().toString());
			printWriter.flush();
			printWriter.close();
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
}
