package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Objects given by plugins. No plugin is installed, so no mark has a plugin object.
 */
public class ExtraClassManager implements ExtraClassManagerProvider {

    /**
     * Made on the first getInstance call, which is synchronized so only one instance is ever
     * created.
     */
    private static ExtraClassManager instance = null;

    /**
     * instances of the default classes, one per class
     */
    private final Map<Class, Object> defaults = new HashMap<Class, Object>();

    private ExtraClassManager() {
    }

    public static synchronized ExtraClassManager getInstance() {
        if (instance == null) {
            instance = new ExtraClassManager();
        }
        return instance;
    }

    /**
     * No plugin is installed, so no mark ever has an object.
     */
    public Object getSingle(String mark) {
        return null;
    }

    /**
     * Synchronized so callers asking for the same class share one instance. Gives null when
     * defaultClass is null or cannot be made. A failure is logged and not stored, so the next call
     * tries again.
     */
    public synchronized Object getSingle(String mark, Class defaultClass) {
        if (defaultClass == null) {
            return null;
        }
        Object obj = defaults.get(defaultClass);
        if (obj == null) {
            try {
                // Needs an accessible no-argument constructor.
                obj = defaultClass.newInstance();
                defaults.put(defaultClass, obj);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return obj;
    }

    public <T> Set<T> getArray(String mark) {
        // An immutable empty set.
        return Collections.emptySet();
    }

    public FunctionProcessor getFunctionProcessor() {
        return null;
    }

    public XMLFileManagerProvider[] getXmlFileManagers() {
        return new XMLFileManagerProvider[0];
    }

    public Object getActionCMD(String mark, String action, Class type) {
        return null;
    }
}
