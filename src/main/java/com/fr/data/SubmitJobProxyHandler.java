package com.fr.data;

import com.fr.script.Calculator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 * Makes a SubmitTask of any SubmitJob: the connection is kept by the proxy and put on the
 * calculator while the job runs; getDBName calls the job's own getDBName(Calculator) when it has
 * one; every other call goes to the job.
 */
public class SubmitJobProxyHandler implements InvocationHandler {
    private SubmitJob job;
    private Connection connection;

    private SubmitJobProxyHandler(SubmitJob job) {
        this.job = job;
    }

    /**
     * The job itself when it is a SubmitTask, else a proxy task over it; null for no job.
     */
    public static SubmitTask proxy(SubmitJob job) {
        if (job == null) {
            return null;
        }
        if (job instanceof SubmitTask) {
            return (SubmitTask) job;
        }
        // The proxy keeps its own connection, because a plain SubmitJob has nowhere to hold one.
        return (SubmitTask) Proxy.newProxyInstance(SubmitTask.class.getClassLoader(),
                new Class[]{SubmitTask.class}, new SubmitJobProxyHandler(job));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if ("setConnection".equals(name)) {
            connection = (Connection) args[0];
            return null;
        }
        if ("getDBName".equals(name)) {
            try {
                Method m = job.getClass().getMethod("getDBName", Calculator.class);
                // The job's getDBName is found by name and argument type only; without it the name
                // is null.
                return m.invoke(job, args);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
        if ("doJob".equals(name)) {
            Calculator calculator = (Calculator) args[0];
            // The connection is reachable through the calculator only while the job runs. The
            // finally removes it even when the job throws.
            calculator.setAttribute(SubmitTask.CONNECTION_KEY, connection);
            try {
                job.doJob(calculator);
            } finally {
                calculator.removeAttribute(SubmitTask.CONNECTION_KEY);
            }
            return null;
        }
        if ("equals".equals(name) && args != null && args.length == 1) {
            // Equality and hash go by the proxy itself, not the job, so two proxies over one job
            // are different.
            return Boolean.valueOf(proxy == args[0]);
        }
        if ("hashCode".equals(name) && (args == null || args.length == 0)) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        try {
            return method.invoke(job, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so callers see the job's own exception, not the reflection wrapper.
            throw e.getTargetException();
        }
    }
}
