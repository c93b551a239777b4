package com.fr.general;

import com.fr.module.BaseModule;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the modules by class name and keeps what they register: the services by op and the
 * weblet creators.
 */
public class ModuleContext {

    /**
     * Insertion order is the start order, which stopModules walks in reverse.
     */
    private static final Map<String, BaseModule> MODULES = new LinkedHashMap<String, BaseModule>();
    /**
     * Keyed by op. A later module with a service for the same op replaces the earlier one.
     */
    private static final Map<String, Service> SERVICES = new LinkedHashMap<String, Service>();
    private static final List<WebletCreator> WEBLET_CREATORS = new ArrayList<WebletCreator>();

    private ModuleContext() {
    }

    /**
     * Starts the module of the given class once. A class that is not in the program is logged and
     * skipped.
     *
     * @param className the class name of the module
     * @return true when the module runs after the call
     */
    public static boolean startModule(String className) {
        // This one lock guards all three collections. It is reentrant, so start() may call
        // startModule again on the same thread.
        synchronized (MODULES) {
            // A module already started, or still starting, counts as running.
            if (MODULES.containsKey(className)) {
                return true;
            }
            Class<?> cls;
            try {
                // The class is loaded by the class loader of ModuleContext.
                cls = Class.forName(className);
            } catch (ClassNotFoundException e) {
                FRLogger.getLogger().info("Module " + className + " is not in the program, skipped.");
                return false;
            }
            BaseModule module;
            try {
                // The class needs a public no-argument constructor. Any failure here, a class that
                // is not a BaseModule included, is logged and gives false.
                module = (BaseModule) cls.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error("Module " + className + " cannot be created: " + e.getMessage(), e);
                return false;
            }
            // Put first, so a module that starts this one again while starting is not started twice.
            MODULES.put(className, module);
            try {
                module.start();
            } catch (RuntimeException e) {
                // A module that fails to start is removed so a later call can try again. Its
                // services and weblet creators are never registered.
                MODULES.remove(className);
                FRLogger.getLogger().error("Module " + className + " failed to start: " + e.getMessage(), e);
                return false;
            }
            List<String> ops = new ArrayList<String>();
            Service[] services = module.service4Register();
            if (services != null) {
                for (Service service : services) {
                    if (service != null) {
                        SERVICES.put(service.actionOP(), service);
                        ops.add(service.actionOP());
                    }
                }
            }
            WebletCreator[] creators = module.webletCreator4Register();
            if (creators != null) {
                for (WebletCreator creator : creators) {
                    // A creator equal to one already registered is skipped.
                    if (creator != null && !WEBLET_CREATORS.contains(creator)) {
                        WEBLET_CREATORS.add(creator);
                    }
                }
            }
            FRLogger.getLogger().info("Module " + module.getInterNationalName() + " (" + className + ") started, services: " + ops);
            return true;
        }
    }

    /**
     * Stops the started modules, the last started first, and forgets what they registered.
     */
    public static void stopModules() {
        synchronized (MODULES) {
            List<BaseModule> modules = new ArrayList<BaseModule>(MODULES.values());
            // Modules are stopped in the reverse of the order they were put in.
            Collections.reverse(modules);
            for (BaseModule module : modules) {
                try {
                    // A module that fails to stop is logged and the rest still stop. Everything is
                    // cleared afterwards either way.
                    module.stop();
                } catch (RuntimeException e) {
                    FRLogger.getLogger().error("Module " + module.getClass().getName() + " failed to stop: " + e.getMessage(), e);
                }
            }
            MODULES.clear();
            SERVICES.clear();
            WEBLET_CREATORS.clear();
        }
    }

    /**
     * @param op the op of a request
     * @return the service registered for the op, or null
     */
    public static Service getService(String op) {
        synchronized (MODULES) {
            return op == null ? null : SERVICES.get(op);
        }
    }

    /**
     * @return the registered weblet creators in register order
     */
    public static WebletCreator[] getWebletCreators() {
        synchronized (MODULES) {
            // The caller gets a copy; later registrations do not show in it.
            return WEBLET_CREATORS.toArray(new WebletCreator[WEBLET_CREATORS.size()]);
        }
    }
}
