package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计的用户上下文: 服务器上登录的设计器, 以及它们持有的模板锁
 */
public class UserContext {

    /**
     * 设计器多久没有心跳后登录失效(毫秒), 失效后它持有的锁被释放
     */
    private static final long TIMEOUT = 30 * 60 * 1000L;

    /**
     * There is one instance for the whole server, so every remote design command sees the same
     * logins and locks.
     */
    private static final UserInfo USER_INFO = new UserInfo();

    private UserContext() {
    }

    /**
     * 服务器的远程设计用户信息, 所有远程设计命令共用
     *
     * @return 用户信息
     */
    public static UserInfo getUserInfo() {
        return USER_INFO;
    }

    /**
     * 一个登录的设计器
     */
    public static class User {
        private final String name;
        private Authentication authentication;
        private long lastHeartBeat;

        User(String name) {
            this.name = name;
            // A new login counts as a heartbeat, so it stays live for TIMEOUT from now.
            this.lastHeartBeat = System.currentTimeMillis();
        }

        /**
         * 用户名
         */
        public String getName() {
            return name;
        }

        /**
         * 是否是服务器的根管理员
         */
        public boolean isRoot() {
            // The authentication decides when there is one. Otherwise the name is compared with
            // the root manager name of the privilege config.
            if (authentication != null) {
                return authentication.isRoot();
            }
            return ComparatorUtils.equals(name, PrivilegeManager.getProviderInstance().getRootManagerName());
        }
    }

    /**
     * 登录的设计器(以登录时分配的id区分)和模板锁(模板路径到加锁用户名)
     */
    public static class UserInfo {
        /**
         * Keyed by login id, so one user name can be logged in several times at once.
         */
        private final Map<String, User> users = new HashMap<String, User>();
        /**
         * Keyed by normalized path and valued by user name, not id. A lock lasts while any login
         * with that name is live.
         */
        private final Map<String, String> locks = new HashMap<String, String>();

        /**
         * 登录前检查用户名, 不能登录时把原因写到响应里
         *
         * @param signature 用户名
         * @param res       响应
         * @return 可以登录时返回true
         * @throws IOException 写响应出错
         */
        public boolean validate(String signature, HttpServletResponse res) throws IOException {
            String message = null;
            // A blank name is rejected first. The pack deploy check applies only to a non-blank
            // name.
            if (StringUtils.isBlank(signature)) {
                message = "invalid user or password.";
            } else if (FRContext.getCurrentEnv().isPackDeploy()) {
                message = "war not support remote design.";
            }
            if (message == null) {
                return true;
            }
            JSONObject jo = new JSONObject();
            // A failing put is logged, and the reply is still written.
            try {
                jo.put("exp", message);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.println(jo.toString());
            pw.flush();
            pw.close();
            // Returns false only after the reason is written and the writer is closed.
            return false;
        }

        /**
         * 记下登录的设计器
         *
         * @param userName 用户名
         * @param id       登录分配的id
         */
        public synchronized void bindUser(String userName, String id) {
            // Binding an id again replaces the earlier login, with no authentication and a fresh
            // heartbeat.
            users.put(id, new User(userName));
        }

        /**
         * 记下设计器登录时的认证
         *
         * @param id   登录分配的id
         * @param auth 认证
         */
        public synchronized void putAuthentication(String id, Authentication auth) {
            User user = users.get(id);
            // An unknown id is ignored, so bindUser has to come first.
            if (user != null) {
                user.authentication = auth;
            }
        }

        /**
         * 登录的设计器, id无效或已失效时为null
         */
        public synchronized User getUser(String id) {
            // Every lookup drops expired logins and their orphaned locks, so an expired id reads
            // as null.
            removeTimeout();
            return id == null ? null : users.get(id);
        }

        /**
         * 设计器登录的用户名, id无效或已失效时为null
         */
        public synchronized String getUserName(String id) {
            User user = getUser(id);
            return user == null ? null : user.getName();
        }

        /**
         * 同 {@link #getUserName(String)}, 即加锁时用的用户名
         */
        public String getUserNameById(String id) {
            return getUserName(id);
        }

        /**
         * 设计器认证时用的用户名, 没有认证时为登录的用户名
         */
        public synchronized String getRealName(String id) {
            User user = getUser(id);
            if (user == null) {
                return null;
            }
            // Any other kind of authentication falls back to the login name.
            if (user.authentication instanceof UsernamePasswordAuthentication) {
                return ((UsernamePasswordAuthentication) user.authentication).getUsername();
            }
            return user.getName();
        }

        /**
         * 设计器的心跳, 让登录保持有效
         */
        public synchronized void updateHeartBeat(String id) {
            // There is no sweep here, so a login that has expired but has not yet been swept is
            // made live again.
            User user = id == null ? null : users.get(id);
            if (user != null) {
                user.lastHeartBeat = System.currentTimeMillis();
            }
        }

        /**
         * 心跳的回复: 登录的用户名(users)和模板锁(locks, 路径到加锁用户名)
         */
        public synchronized String getHeartBeatInfo() {
            // The sweep comes first, so the reply holds only live logins and the locks they keep.
            removeTimeout();
            JSONObject jo = new JSONObject();
            try {
                JSONArray names = new JSONArray();
                for (User user : users.values()) {
                    // A name that is logged in twice appears twice.
                    names.put(user.getName());
                }
                jo.put("users", names);
                jo.put("locks", new JSONObject(locks));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            return jo.toString();
        }

        /**
         * 锁住模板的用户名, 没有锁时为null
         *
         * @param path 模板路径, 如reportlets/a.cpt
         */
        public synchronized String getLockedUser(String path) {
            removeTimeout();
            // Paths are normalized, so \reportlets\a.cpt and reportlets/a.cpt share one lock.
            return locks.get(normalize(path));
        }

        /**
         * 加锁或解锁
         *
         * @param path       模板路径
         * @param lockedUser 加锁的用户名, null表示解锁
         */
        public synchronized void setLockedUser(String path, String lockedUser) {
            // Null unlocks the path. Any other name replaces a lock already on the path.
            if (lockedUser == null) {
                locks.remove(normalize(path));
            } else {
                locks.put(normalize(path), lockedUser);
            }
        }

        /**
         * 模板是否被锁
         */
        public synchronized boolean isLocked(String path) {
            // This also sweeps, through getLockedUser.
            return getLockedUser(path) != null;
        }

        /**
         * 持有模板锁的设计器id, 没有锁时为null.
         * 同一用户名有多个设计器登录时, 取最近有心跳的那个
         */
        public synchronized String getLockOwner(String path) {
            String lockedUser = getLockedUser(path);
            if (lockedUser == null) {
                return null;
            }
            String owner = null;
            // Starting at Long.MIN_VALUE makes the first matching login always win. Among equal
            // heartbeats, the one found first in HashMap order is kept, and that order is not
            // specified.
            long last = Long.MIN_VALUE;
            for (Map.Entry<String, User> entry : users.entrySet()) {
                User user = entry.getValue();
                if (ComparatorUtils.equals(user.getName(), lockedUser) && user.lastHeartBeat > last) {
                    owner = entry.getKey();
                    last = user.lastHeartBeat;
                }
            }
            // This is non-null whenever a lock exists, because the sweep in getLockedUser has
            // already dropped locks whose user has no live login.
            return owner;
        }

        /**
         * 去掉已失效的登录, 以及不再有设计器登录的用户持有的锁
         */
        private void removeTimeout() {
            // Logins are swept before locks, so the locks of logins that just expired go in the
            // same pass.
            long now = System.currentTimeMillis();
            Iterator<User> it = users.values().iterator();
            while (it.hasNext()) {
                // A login expires only after more than TIMEOUT, which is 30 minutes, without a
                // heartbeat. Exactly TIMEOUT still counts as live.
                if (now - it.next().lastHeartBeat > TIMEOUT) {
                    it.remove();
                }
            }
            Iterator<String> lockIt = locks.values().iterator();
            while (lockIt.hasNext()) {
                // Removing through the values iterator removes the whole path entry from locks.
                if (!hasUser(lockIt.next())) {
                    lockIt.remove();
                }
            }
        }

        private boolean hasUser(String name) {
            for (User user : users.values()) {
                if (ComparatorUtils.equals(user.getName(), name)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * For example, \reportlets\a.cpt and //reportlets/a.cpt both become reportlets/a.cpt.
         * Every null path maps to the same single key.
         */
        private static String normalize(String path) {
            if (path == null) {
                return StringUtils.EMPTY;
            }
            String p = path.replace('\\', '/');
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            return p;
        }
    }
}
