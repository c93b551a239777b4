/*
 * Detects when another server process on the same machine uses the same license file, and stops
 * the license in one of them. The single thread first tries to bind a fixed local port. The
 * process that binds it waits for one connection and replies "failure" if the peer's encoded
 * license equals its own. A process that cannot bind connects as a client, sends its encoded
 * license, and calls stopLicense when the reply is "failure". The static server field also marks
 * that a check has run, and a servlet stop listener closes it and clears the singleton.
 */
package com.fr.report.module;

import com.fr.base.ConfigManagerFactory;
import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.regist.FRCoreContext;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 同一台服务器上多个tomcat使用相同的lic时,停止其中一个的lic
 */
public class CheckMultiLicThread extends Thread {
    /**
     * Both roles use this port on the loopback address, so every process must use the same value.
     */
    public static final int LIC_CHECK_PORT = 51377;

    private static ServerSocket server;
    private static CheckMultiLicThread licThread;

    private CheckMultiLicThread() {
    }

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStop() {
                releaseSocket();
            }
        });
    }


	public static CheckMultiLicThread getInstance(){
		if(licThread == null){
			licThread = new CheckMultiLicThread();
		}
		return licThread;
	}

    // 检查同一台服务器上不同tomcat中的lic文件
    public void startCheck(){
        // A non-null server means a check has already run or is running, so a second call returns
        // at once.
        if(server != null){
            return;
        }
        if(licThread.isAlive()){
            return;
        }
        licThread.start();
    }

    @Override
    public void run() {
        checkMultiLic();
    }

    private void checkMultiLic(){
        String licAsStr = getLicAsStr();
        if(StringUtils.isEmpty(licAsStr)){
            return;
        }
        try {
            // In cluster mode the check is skipped. An unbound ServerSocket is stored only so that
            // later startCheck calls return early.
            if(checkConfig(licAsStr)){
                server = new ServerSocket();
                return;
            }
            // Binding throws when another process already holds the port, and that exception
            // switches this process to the client role. Errors from the client attempt are
            // swallowed.
            multiLicAsServer(licAsStr);
        } catch (Exception ex) {
            try {
                multiLicAsClient(licAsStr);
            } catch (Exception e){
            }
        }
    }

    private String getLicAsStr(){
        //试用版不检测（可以在同一台机器的不同tomcat上运行）
        if(FRCoreContext.currentLicense().isOnTrial()) {
            return "";
        }
        //不使用lic文件时不检测
        if(!ConfigManagerFactory.getProviderInstance().getRegistConfig().isUseFile()){
            return "";
        }

        // An empty result from any branch makes checkMultiLic return without opening a socket.
        JSONObject jo = FRCoreContext.currentLicense().getJSONObject();
        return  jo == null ? "" : jo.toString();
    }

    private boolean checkConfig(String licAsStr){
        return ClusterConfigManager.getInstance().isUseCluster() ||
            server != null || StringUtils.isEmpty(licAsStr);
    }

    private void multiLicAsServer(String licAsStr) throws Exception{
        server = new ServerSocket(LIC_CHECK_PORT);
        // accept blocks until one client connects. Only this one connection is served, and the
        // port stays bound after the thread ends.
        Socket socket = server.accept();
        InputStream is = socket.getInputStream();
        byte[] buffer = new byte[32 * 1024];
        is.read(buffer);
        // String.trim drops characters up to U+0020, which strips the unused zero bytes after a
        // single read of up to 32 KB.
        String lic = new String(buffer, "UTF-8").trim();
        if (ComparatorUtils.equals(lic.trim(), CodeUtils.passwordEncode(licAsStr))) {
            // lic相同时通知客户端
            OutputStream out = socket.getOutputStream();
            out.write("failure".getBytes());
            out.close();
        }
        is.close();
    }

    private static void releaseSocket() {
        // servlet停止时终止检测线程并释放端口
        CheckMultiLicThread.getInstance().stop();
        // The fields are reset only when an open socket is closed. That reset is what lets
        // getInstance and startCheck create and run a new thread afterwards.
        if (server != null && !server.isClosed()) {
            try {
                server.close();
                server = null;
                licThread = null;
            } catch (IOException e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }

    }

    private void multiLicAsClient(String licAsStr) throws Exception{
        try {
            Socket socket = new Socket("127.0.0.1", LIC_CHECK_PORT);
            // An unbound ServerSocket marks the check as done for this process, so startCheck will
            // not start it again.
            server = new ServerSocket();

            OutputStream os = socket.getOutputStream();
            String pass = CodeUtils.passwordEncode(licAsStr);
            os.write(pass.getBytes("UTF-8"));

            InputStream is = socket.getInputStream();
            byte[] buffer = new byte[1024];
            // The reply is read once into a 1 KB buffer and trimmed the same way as on the server
            // side.
            is.read(buffer);
            //相同lic会停
            String result = new String(buffer, "UTF-8").trim();
            if (ComparatorUtils.equals(result, "failure")) {
                FRCoreContext.stopLicense();
            }
            is.close();
            os.close();
        } catch (Exception ex) {
            //nothing to do
        }
    }
}
