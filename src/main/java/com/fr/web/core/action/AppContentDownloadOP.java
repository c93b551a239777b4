/*
 * Serves generated project content as a downloadable ".rif" text attachment for op "gt", without a
 * session. process wraps the generated string in a JSON object together with the product version
 * and serializes it with indent 5. It then streams the bytes under a Content-disposition header
 * whose filename is encoded for the requesting browser.
 */
package com.fr.web.core.action;

import com.fr.general.AppContentGenerator;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.Browser;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppContentDownloadOP extends NoSessionIDOPService {
    private static final String PROJECT_CONTENTS = "ProjectContents";

    @Override
    public String actionOP() {
        return "gt";//生成工程内容
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        writeAppContentDownload(buildAppContentJson(AppContentGenerator.generateAppContent()), req, res);
    }


    /**
     * 使之能把文件下载下来
     */
    private void writeAppContentDownload(JSONObject jo, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getBytes() without a charset uses the platform default encoding, so non-ASCII content
        // depends on the server's setting.
        byte[] bytes = jo.toString(5).getBytes();

        String name = PROJECT_CONTENTS;
        name = Browser.resolve(req).getEncodedFileName4Download(name);
        // The ".rif" extension is appended after browser encoding, so only the base name goes
        // through the encoder.
        String attachment = "attachment; filename=" + name + ".rif";
        res.setContentType("text/plain");
        res.setHeader("extension", "rif");
        res.setHeader("Content-disposition", attachment);

        ServletOutputStream op = res.getOutputStream();
        try {
            op.write(bytes);
            op.flush();
            op.close();
        } catch (Exception ex) {

        }
    }

    /**
     * 生成工程内容的json结构
     *
     * @return 工程内容的json结构
     */
    private JSONObject buildAppContentJson(String str) throws Exception {
        JSONObject fjo = new JSONObject();
        // Only version and the project content carry values here; the other three keys are present
        // but left empty.
        fjo.put("macaddress", "");
        fjo.put("machinecode", "");
        fjo.put("appname", "");
        fjo.put("version", ProductConstants.VERSION);
        fjo.put(PROJECT_CONTENTS, str);
        return fjo;
    }
}
