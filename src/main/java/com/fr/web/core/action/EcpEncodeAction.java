/*
 * Takes a key from the "pwd" request parameter and checks its format. If the key is valid it
 * becomes the XML encryption key, and every file under the reportlet folder is then encoded with
 * it. A rejected key gets a localized error message as the plain-text reply. After encoding the
 * reply is the word "success". Both replies go through a print writer that is closed once written,
 * so each request gets one reply.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.data.NetworkHelper;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置加密密钥并加密报表目录下的所有文件
 * 
 */
public class EcpEncodeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "ecp_encode";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String command) throws Exception {

        String pwd = NetworkHelper.getHTTPRequestParameter(req, "pwd");
        if (!isValidPassword(pwd)) {
            writeMessage(Inter.getLocText("ECP_error_input"), res);
        } else {
            // The key is set before encodeAllFiles runs, so it is in place before any file is
            // encoded.
            XMLEncryptUtils.setKEY(pwd);
            encodeAllFiles(res);
        }
    }

    protected boolean isValidPassword(String pwd) {
        // matches() checks the whole string, so the key must be 6 to 16 ASCII letters or digits.
        // "abc12" fails because it has 5 characters, and "abc_123" fails on the underscore.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{6,16}");
        return p.matcher(pwd).matches();
    }

    protected void encodeAllFiles(HttpServletResponse res) {

        FRContext.getLogger().info(Inter.getLocText("ECP_start_encode"));
        // The "success" reply is written only after encodeAllFile has returned, so the client sees
        // it once encoding is done.
        XMLEncryptUtils.encodeAllFile(XMLEncryptUtils.getReportletFolder());
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.write("success");
            writer.flush();
            writer.close();
        } catch (IOException e) {

        }
    }

    protected void writeMessage(String msg, HttpServletResponse res) {
        try {
            PrintWriter writer2 = WebUtils.createPrintWriter(res);
            writer2.write(msg);
            writer2.flush();
            writer2.close();
        } catch (IOException e) {

        }
    }
}
