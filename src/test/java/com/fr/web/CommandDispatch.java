package com.fr.web;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a command of a service the way the service hands it on once its licence check has passed:
 * the service's own command list given to WebActionsDispatcher, with a request of the query's
 * parameters (no URL encoding: values are taken as written) and of the HTTP session given, if any.
 * Gives the text of the answer.
 */
final class CommandDispatch {

    private CommandDispatch() {
    }

    static String run(Object service, String query) throws Exception {
        return run(service, query, null);
    }

    static String run(Object service, String query, HttpSession session) throws Exception {
        HttpServletRequest req = request(query, session);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        HttpServletResponse res = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) throws Exception {
                if ("getOutputStream".equals(m.getName())) {
                    return out;
                }
                if ("getWriter".equals(m.getName())) {
                    return new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
                }
                return defaultValue(m);
            }
        });
        WebActionsDispatcher.dealForActionCMD(req, res, req.getParameter("sessionID"), commands(service));
        return bytes.toString("UTF-8");
    }

    /**
     * A request of the query's parameters.
     */
    static HttpServletRequest request(String query) {
        return request(query, null);
    }

    private static HttpServletRequest request(String query, final HttpSession session) {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                String name = m.getName();
                if ("getParameter".equals(name)) {
                    return parameters.get(args[0]);
                }
                if ("getParameterValues".equals(name)) {
                    return parameters.containsKey(args[0]) ? new String[]{parameters.get(args[0])} : null;
                }
                if ("getParameterNames".equals(name)) {
                    return Collections.enumeration(parameters.keySet());
                }
                if ("getAttribute".equals(name)) {
                    return attributes.get(args[0]);
                }
                if ("setAttribute".equals(name)) {
                    attributes.put((String) args[0], args[1]);
                }
                if ("getLocale".equals(name)) {
                    return Locale.getDefault();
                }
                if ("getRemoteAddr".equals(name)) {
                    return "127.0.0.1";
                }
                if ("getSession".equals(name)) {
                    return session;
                }
                return defaultValue(m);
            }
        });
    }

    /**
     * An HTTP session that keeps its attributes, for requests that sign in.
     */
    static HttpSession session() {
        final Map<Object, Object> attributes = new HashMap<Object, Object>();
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                if ("setAttribute".equals(m.getName())) {
                    attributes.put(args[0], args[1]);
                }
                return "getAttribute".equals(m.getName()) ? attributes.get(args[0]) : defaultValue(m);
            }
        });
    }

    private static RequestCMDReceiver[] commands(Object service) throws Exception {
        for (Class<?> c = service.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType().isArray() && RequestCMDReceiver.class.isAssignableFrom(f.getType().getComponentType())) {
                    f.setAccessible(true);
                    return (RequestCMDReceiver[]) f.get(service);
                }
            }
        }
        throw new IllegalArgumentException(service.getClass() + " holds no commands");
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(CommandDispatch.class.getClassLoader(), new Class[]{type}, handler);
    }

    private static Object defaultValue(Method m) {
        Class<?> t = m.getReturnType();
        if (t == boolean.class) {
            return Boolean.FALSE;
        }
        if (t == int.class) {
            return 0;
        }
        return t == long.class ? (Object) 0L : null;
    }
}
