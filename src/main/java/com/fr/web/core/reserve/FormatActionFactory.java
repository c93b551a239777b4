package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.report.fun.FormatActionProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按format参数处理请求的动作: 模块按名字注册动作类, 每个请求用一个新的动作处理.
 */
public class FormatActionFactory {

    /**
     * A concurrent map, so registration may race with lookups from request threads. Null formats
     * or classes throw NullPointerException on put.
     */
    private static final Map<String, Class> PROVIDERS = new ConcurrentHashMap<String, Class>();

    private FormatActionFactory() {
    }

    /**
     * 注册format值的动作
     *
     * @param format        format参数的值
     * @param providerClass 实现FormatActionProvider的类, 要有无参构造函数
     */
    public static void registerActionProvider(String format, Class providerClass) {
        // A later registration for the same format replaces the earlier one.
        PROVIDERS.put(format, providerClass);
    }

    /**
     * @param format format参数的值
     * @return 处理该请求的动作, 没有注册时为null
     */
    public static FormatActionProvider getReqProcessor(String format) {
        Class providerClass = format == null ? null : PROVIDERS.get(format);
        if (providerClass == null) {
            return null;
        }
        try {
            // A new instance per request lets providers keep request state. A class without an
            // accessible no-arg constructor is logged and treated like an unregistered format.
            return (FormatActionProvider) providerClass.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }
}
