/*
 * Handles "design_read_svgfile". It asks the current environment for the SVG files under
 * resourcePath and reads each one fully as text. The UTF-8 reply is a JSON array with one object
 * per file, holding the file's name and its content.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.IOUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action 读取矢量图形
 */
public class ReadSvgFileAction extends AbstractRemoteDesignCMD {

    public ReadSvgFileAction(){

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
        String resource = WebUtils.getHTTPRequestParameter(req, "resourcePath");
        FileInputStream fis=null;
        // Every file's content is loaded into memory before anything is written, so the response
        // grows with the number and size of the files.
        File[] svgFiles= FRContext.getCurrentEnv().readPathSvgFiles(resource);
        JSONArray ja=new JSONArray();
        for(int i=0;i<svgFiles.length;i++){
            fis=new FileInputStream(svgFiles[i]);
            JSONObject jo=new JSONObject();
            jo.put("svgfileName",svgFiles[i].getName());
            // Each entry looks like {"svgfileName": name, "svgfileContent": text}, and the array
            // keeps the order the environment returned the files in.
            jo.put("svgfileContent",IOUtils.inputStream2String(fis));
            ja.put(jo);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 获取命令的CMD.
     *
     * @return 命令的CMD.
     */
    public String getCMD() {
        return "design_read_svgfile";
    }
}
