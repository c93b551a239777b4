/*
 * Serves remote design requests. It locks and unlocks template paths per user, downloads a
 * template after taking its lock, streams resources, beans, data sources and classes to the
 * response, and answers simple permission checks. Lock ownership lives in the caller's UserInfo,
 * and every check-then-set on it runs inside synchronized(lockLock), so all callers sharing a
 * UserInfo must pass the same lock object. Replies are plain text or JSON written through a
 * PrintWriter on the response, which is then closed. Permission is granted by comparing the user
 * name with the root manager name only.
 */
package com.fr.web.core.action;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.base.platform.PlatformProvider;
import com.fr.file.DatasourceManager;
import com.fr.file.filetree.FileNode;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogManager;
import com.fr.general.ModuleContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.action.UserContext.UserInfo;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计的模板加锁、下载及资源读取
 */
public class DesignFileService {

    /**
     * Filled lazily by getPlatformProvider without synchronization, so concurrent first calls may
     * each perform the marked-object lookup.
     */
    private static PlatformProvider platformProvider = null;

    /**
     * Created on the first getInstance call, which runs under the class lock.
     */
    private static DesignFileService instance = null;

    /**
     * 文件权限检查用的实例
     *
     * @return 实例
     */
    public static synchronized DesignFileService getInstance() {
        if (instance == null) {
            instance = new DesignFileService();
        }
        return instance;
    }

    public static PlatformProvider getPlatformProvider() {

        if (platformProvider == null) {
            // If the marked lookup yields null, nothing is cached and the lookup repeats on the
            // next call.
            platformProvider = (PlatformProvider) StableFactory.getMarkedObject("PlatformProvider", PlatformProvider.class);
        }
        return platformProvider;
    }

    /**
     * 文件加锁/解锁
     *
     * @param request     请求
     * @param response    响应
     * @param lockLock    加锁标记
     * @param useInfo     用户锁信息
     * @param lockedUser  加锁用户
     * @param locked   操作(锁定为true, 解除锁定为false)
     * @throws Exception Exception
     */
    public static void lockPathes(HttpServletRequest request, HttpServletResponse response, Object lockLock, UserInfo useInfo, String lockedUser, boolean locked)
            throws Exception {
        //获取当前Env
        final Env env = FRContext.getCurrentEnv();

        //收集所有路径下的文件
        List<FileNode> nodes = new ArrayList<FileNode>();
        // "pathes" must be a JSON array of env paths. Every node that env.listFile returns for
        // each entry is gathered, and those nodes are what get locked or unlocked.
        String pathes = WebUtils.getHTTPRequestParameter(request, "pathes");
        JSONArray ja = new JSONArray(pathes);
        for (int i = 0, len = ja.length(); i < len; i++) {
            nodes.addAll(Arrays.asList(env.listFile(ja.getString(i))));
        }
        //锁住需要加锁的模板文件夹
        synchronized (lockLock) {
            // All-or-nothing check: if any node is held by another user, no node changes. Example:
            // node A is free and node B is held by "bob"; a request from "amy" finds lockable
            // false, A stays free, and the reply is {"exp": ...}.
            boolean lockable = true;
            for (int i = 0, len = nodes.size(); i < len; i++) {
                String lockedUserOfFile = useInfo.getLockedUser(nodes.get(i).getEnvPath());
                if (lockedUserOfFile != null && !ComparatorUtils.equals(lockedUserOfFile, lockedUser)) {
                    lockable = false;
                    break;
                }
            }
            //不同的文件进行不同的加锁/解锁
            JSONObject jo = new JSONObject();
            if (lockable) {
                for (int i = 0, len = nodes.size(); i < len; i++) {
                    // Unlocking stores null as the owner. Because the same ownership check ran
                    // first, a user can only release paths that are free or that they hold.
                    useInfo.setLockedUser(nodes.get(i).getEnvPath(), locked ? lockedUser : null);
                }
                jo.put("res", "success.");
            } else {
                jo.put("exp", "some file is locked by others.");
            }
            // The reply is written while lockLock is still held, so no other lock request
            // interleaves before the client is answered.
            PrintWriter pw = WebUtils.createPrintWriter(response);
            pw.print(jo.toString());
            pw.flush();
            pw.close();
        }
    }

    /**
     * 检查模板是否已被加锁
     *
     * @param response    响应
     * @param rep         模板名称
     * @param useInfo     用户锁信息
     * @param lockedUser  加锁用户
     * @throws Exception Exception
     * @return 模板未被他人加锁时返回true
     */
    public static boolean checkReportletLock(HttpServletResponse response, String rep, UserInfo useInfo, String lockedUser) throws Exception {
        // The lock key is the template name under "reportlets/". For example, rep "a/b.cpt" checks
        // "reportlets/a/b.cpt". A free lock or one held by lockedUser passes; otherwise a text
        // notice is written and false is returned.
        String temp = useInfo.getLockedUser("reportlets/" + rep);
        if (temp != null && !ComparatorUtils.equals(temp, lockedUser)) {
            PrintWriter pw = WebUtils.createPrintWriter(response);
            pw.print("file is locked by others.");
            pw.flush();
            pw.close();
            return false;
        }
        return true;
    }

    /**
     * 下载模板
     *
     * @param request     请求
     * @param response    响应
     * @param lockedUser  加锁用户
     * @param rep         模板名称
     * @param useInfo     用户锁信息
     * @param lockLock    加锁标志
     * @throws Exception Exception
     */
    public static void downloadReportlet(HttpServletRequest request, HttpServletResponse response, String lockedUser, String rep, UserInfo useInfo, Object lockLock)
            throws Exception {
        // The lock is taken first. On success the stored template is decoded through
        // XMLEncryptUtils and copied to the response. If another user holds it, a plain text
        // notice is sent instead.
        OutputStream out;
        //判断模板是否被加锁
        if (tryLockReportlet(lockedUser, rep, lockLock, useInfo)) {
            Env env = FRContext.getCurrentEnv();
            out = response.getOutputStream();
            // When rep is null, the stream is flushed and closed with an empty body.
            if (rep != null) {
                //解密后输出模板内容
                FRLogManager.declareResourceReadStart(rep);
                ModuleContext.startModule("com.fr.form.module.FormModule");
                InputStream in = XMLEncryptUtils.decodeInputStream(FRContext.getCurrentEnv()
                        .readBean(rep, "reportlets"));
                int temp;
                // Copies one byte per read until read returns -1 at end of stream.
                while ((temp = in.read()) != -1) {
                    out.write(temp);
                }
            }
            out.flush();
            out.close();
        }
        //被加锁返回，并提示
        else {
            PrintWriter pw = WebUtils.createPrintWriter(response);
            pw.print("file is locked by others.");
            pw.flush();
            pw.close();
        }
    }

    /**
     * 添加模板加锁标记
     *
     * @param lockedUser  模板加锁用户名
     * @param rep         模板名称
     * @param lockLock    加锁标志
     * @param useInfo     用户锁信息
     * @throws Exception Exception
     * @return 模板不存在或加锁成功时返回true
     */
    private static boolean tryLockReportlet(String lockedUser, String rep, Object lockLock, UserInfo useInfo) throws Exception {
        Env env = FRContext.getCurrentEnv();
        // Lists the template path "reportlets/<rep>". An empty result means the file does not
        // exist, and true is returned without recording any lock.
        FileNode[] fns = env.listFile(StableUtils.pathJoin(new String[]{"reportlets", rep}));
        // 如果文件不存在则直接返回 true
        if (fns.length < 1) {
            return true;
        }
        synchronized (lockLock) {
            boolean lockable = true;
            // Only the first listed node is checked and locked.
            FileNode fileNode = fns[0];
            String lockedUserOfFile = useInfo.getLockedUser(fileNode.getEnvPath());
            if (lockedUserOfFile != null && !ComparatorUtils.equals(lockedUserOfFile, lockedUser)) {
                lockable = false;
            }

            if (lockable) {
                // If the same user already holds the lock, this simply writes the same owner
                // again, so repeated downloads by one user succeed.
                useInfo.setLockedUser(fileNode.getEnvPath(), lockedUser);
                return true;
            }
            return false;
        }
    }

    /**
     * 复制资源
     *
     * @param request     请求
     * @param response    响应
     * @throws Exception Exception
     */
    public static void writeResource(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The "resource" parameter is passed unchanged to the current Env's readResource.
        String resource = WebUtils.getHTTPRequestParameter(request, "resource");
        copyStreamTo(FRContext.getCurrentEnv().readResource(resource), response);
    }

    /**
     * 复制信息
     *
     * @param request     请求
     * @param response    响应
     * @throws Exception Exception
     */
    public static void writeBean(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(request, "resource");
        // "design_prefix" names the folder the bean is read from, and "resource" names the bean
        // inside it.
        String path = WebUtils.getHTTPRequestParameter(request, "design_prefix");
        copyStreamTo(FRContext.getCurrentEnv().readBean(resource, path), response);
    }

    /**
     * 复制数据源信息
     *
     * @param request     请求
     * @param response    响应
     * @throws Exception Exception
     */
    public static void writeDataSource(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(request, "resource");
        copyStreamTo(FRContext.getCurrentEnv().getDataSourceInputStream(path), response);
    }

    /**
     * 复制类信息
     *
     * @param request     请求
     * @param response    响应
     * @throws Exception Exception
     */
    public static void writeClass(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(request, "resource");
        // Class files are read as beans from the "classes" folder.
        copyStreamTo(FRContext.getCurrentEnv().readBean(path, "classes"), response);
    }

    /**
     * 拷贝流到
     *
     * @param in 输入流
     * @param response 响应
     * @throws IOException IOException
     */
    private static void copyStreamTo(InputStream in, HttpServletResponse response) throws IOException {
        OutputStream out = null;
        try {
            // When the input is null, the client gets the text "No_such_resource"; otherwise the
            // bytes are copied. The output stream is closed in the finally block either way.
            out = response.getOutputStream();
            if (in == null) {
                PrintWriter pw = WebUtils.createPrintWriter(response);
                pw.print("No_such_resource");
                pw.flush();
                pw.close();
            } else {
                Utils.copyBinaryTo(in, out);
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 权限认证
     *
     * @param name 用户名
     * @param password 用户密码
     * @return 返回用户权限
     */
    public static UsernamePasswordAuthentication authenticate(String name, String password) {
        // Any exception from the provider is swallowed and upAuth is returned regardless, so the
        // caller cannot tell a failed authentication from this method's outcome alone.
        AuthenticationProvider authenticationProvider = PrivilegeManager.getProviderInstance().getAuthenticationProvider();
        UsernamePasswordAuthentication upAuth = new UsernamePasswordAuthentication(name, password);
        try {
            authenticationProvider.authenticate(upAuth);
        } catch (Exception e) {
            // 忽略认证异常
        }
        return upAuth;
    }

    /**
     * 检查设计器能否写入文件: 设计器已登录, 文件未被他人加锁
     *
     * @param response   响应
     * @param targetFile 文件路径, 如resources/datasource.xml
     * @param useInfo    用户锁信息
     * @param id         设计器登录的id
     * @throws Exception Exception
     * @return 可以写入时返回true
     */
    public static boolean checkFileAccess(HttpServletResponse response, String targetFile, UserInfo useInfo, String id) throws Exception {
        // The designer login id is mapped to a user name. An unknown id answers "invalid user."
        // before any lock check runs.
        String userName = useInfo.getUserName(id);
        if (userName == null) {
            printMessage(response, "invalid user.");
            return false;
        }
        String temp = useInfo.getLockedUser(targetFile);
        // The lock check uses the name resolved from the id: a free file or one held by this user
        // may be written.
        if (temp != null && !ComparatorUtils.equals(temp, userName)) {
            printMessage(response, "file is locked by others.");
            return false;
        }
        return true;
    }

    /**
     * 用户是否有模板文件的权限. 服务器只有根管理员一个用户, 根管理员可以访问reportlets下所有文件
     *
     * @param userName 用户名
     * @param path     文件路径
     * @return 有权限时返回true
     */
    public boolean hasFilePrivilege(String userName, String path) {
        // The path is not consulted: only the root manager name passes, for every file.
        return ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName());
    }

    /**
     * 过滤出用户有权限的文件
     *
     * @param userName 用户名
     * @param files    文件
     * @param allowed  收集有权限文件的路径
     * @return 有权限的文件
     */
    public FileNode[] getDesignFilterFile(String userName, FileNode[] files, List allowed) {
        List<FileNode> result = new ArrayList<FileNode>();
        for (int i = 0; i < files.length; i++) {
            // Each kept file's env path is also appended to the caller's allowed list, so that
            // list is changed as a side effect. Kept files stay in their input order.
            if (hasFilePrivilege(userName, files[i].getEnvPath())) {
                result.add(files[i]);
                allowed.add(files[i].getEnvPath());
            }
        }
        return result.toArray(new FileNode[result.size()]);
    }

    /**
     * 用户没有权限的数据连接. 根管理员可用所有连接; 没有角色体系, 其他用户没有任何连接的权限
     *
     * @param userName 用户名
     * @return 数据连接名称的数组, 每项为{"name": 连接名}
     * @throws Exception Exception
     */
    public JSONArray getDataSourcePrivilege(String userName) throws Exception {
        JSONArray ja = new JSONArray();
        // The root manager gets an empty array, meaning no connection is denied.
        if (ComparatorUtils.equals(userName, PrivilegeManager.getProviderInstance().getRootManagerName())) {
            return ja;
        }
        // Every other user gets every connection name. For example, connections "db1" and "db2"
        // give [{"name":"db1"},{"name":"db2"}].
        Iterator it = DatasourceManager.getProviderInstance().getConnectionNameIterator();
        while (it.hasNext()) {
            JSONObject jo = new JSONObject();
            jo.put("name", it.next());
            ja.put(jo);
        }
        return ja;
    }

    private static void printMessage(HttpServletResponse response, String message) throws IOException {
        PrintWriter pw = WebUtils.createPrintWriter(response);
        pw.print(message);
        pw.flush();
        pw.close();
    }
}
