package com.fr.stable.bridge;

import com.fr.general.FRLogger;
import com.fr.stable.bridge.container.ResourceRegister;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry through which modules offer their classes and objects to code that cannot name
 * them: classes marked by a key, objects marked by a key, collections of objects, XML objects by
 * tag, and the JavaScript and CSS resources of the web client.
 */
public class StableFactory {

    /**
     * Each map is guarded by synchronizing on itself, so threads may register and read at the same
     * time.
     */
    private static final Map<String, Class> MARKED_CLASSES = new HashMap<String, Class>();
    private static final Map<String, Object> MARKED_OBJECTS = new HashMap<String, Object>();
    private static final Map<String, List<Object>> COLLECTIONS = new HashMap<String, List<Object>>();
    private static final Map<String, Object> XML_DESCRIPTIONS = new HashMap<String, Object>();
    private static final Resources JAVASCRIPT = new Resources();
    private static final Resources STYLES = new Resources();

    private StableFactory() {
    }

    /**
     * Marks a class with a key (a later class replaces an earlier one).
     */
    public static void registerMarkedClass(String key, Class clazz) {
        synchronized (MARKED_CLASSES) {
            MARKED_CLASSES.put(key, clazz);
        }
    }

    /**
     * The class marked with the key, or null.
     */
    public static Class getMarkedClass(String key) {
        synchronized (MARKED_CLASSES) {
            return MARKED_CLASSES.get(key);
        }
    }

    /**
     * A new object of the class marked with the key, made without arguments; null when no class
     * of the type is marked.
     */
    public static Object getMarkedInstanceObjectFromClass(String key, Class type) {
        // With no arguments, only a public constructor without parameters fits.
        return getMarkedInstanceObjectFromClass(key, new Object[0], null, type);
    }

    /**
     * Like getMarkedInstanceObjectFromClass(key, type), with defaultObject when nothing is made.
     */
    public static Object getMarkedInstanceObjectFromClass(String key, Class type, Object defaultObject) {
        Object o = getMarkedInstanceObjectFromClass(key, type);
        return o == null ? defaultObject : o;
    }

    /**
     * A new object of the class marked with the key, made by the constructor that takes the
     * arguments.
     */
    public static Object getMarkedInstanceObjectFromClass(String key, Object[] args, Class type) {
        return getMarkedInstanceObjectFromClass(key, args, null, type);
    }

    /**
     * A new object of the class marked with the key, made by the constructor that takes the
     * arguments. argTypes names, by the position of the argument ("0", "1", ...), the parameter
     * type to use for it (needed for null arguments).
     */
    public static Object getMarkedInstanceObjectFromClass(String key, Object[] args, Map<String, Class> argTypes, Class type) {
        Class clazz = getMarkedClass(key);
        // A marked class that is not of the type gives null, just as an unmarked key does. A null
        // type skips the check.
        if (clazz == null || (type != null && !type.isAssignableFrom(clazz))) {
            return null;
        }
        Object[] arguments = args == null ? new Object[0] : args;
        Class[] types = new Class[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // An argTypes entry wins over the argument's runtime class. A null argument without
            // one has a null type, which fits any parameter that is not primitive.
            Class declared = argTypes == null ? null : argTypes.get(String.valueOf(i));
            types[i] = declared != null ? declared : (arguments[i] == null ? null : arguments[i].getClass());
        }
        // Only public constructors are searched, in no fixed order. The first that accepts the
        // arguments is used, so when two overloads both accept, which one wins is not fixed.
        Constructor[] constructors = clazz.getConstructors();
        for (int i = 0; i < constructors.length; i++) {
            if (accepts(constructors[i].getParameterTypes(), types)) {
                try {
                    return constructors[i].newInstance(arguments);
                } catch (Exception e) {
                    // A constructor that throws gives null after logging; no other constructor is
                    // tried.
                    FRLogger.getLogger().error("Cannot create " + clazz.getName() + ": " + e.getMessage(), e);
                    return null;
                }
            }
        }
        FRLogger.getLogger().error("No constructor of " + clazz.getName() + " takes " + arguments.length + " such arguments.");
        return null;
    }

    private static boolean accepts(Class[] params, Class[] types) {
        if (params.length != types.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (types[i] == null) {
                // Null cannot go into a primitive parameter.
                if (params[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // Primitive parameters are compared by their wrapper because the arguments come boxed.
            // There is no widening: an Integer does not fit a long parameter.
            Class p = params[i].isPrimitive() ? wrapperOf(params[i]) : params[i];
            if (!p.isAssignableFrom(types[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrapperOf(Class primitive) {
        if (primitive == boolean.class) {
            return Boolean.class;
        }
        if (primitive == int.class) {
            return Integer.class;
        }
        if (primitive == long.class) {
            return Long.class;
        }
        if (primitive == double.class) {
            return Double.class;
        }
        if (primitive == float.class) {
            return Float.class;
        }
        if (primitive == short.class) {
            return Short.class;
        }
        if (primitive == byte.class) {
            return Byte.class;
        }
        // After the seven checks only char is left, since no parameter is ever void.
        return Character.class;
    }

    /**
     * Marks an object with a key (a later object replaces an earlier one).
     */
    public static void registerMarkedObject(String key, Object object) {
        synchronized (MARKED_OBJECTS) {
            MARKED_OBJECTS.put(key, object);
        }
    }

    /**
     * The object marked with the key when it is of the type, else null.
     */
    public static Object getMarkedObject(String key, Class type) {
        Object o;
        synchronized (MARKED_OBJECTS) {
            o = MARKED_OBJECTS.get(key);
        }
        // A null type skips the check; an object of another type gives null.
        return o != null && (type == null || type.isInstance(o)) ? o : null;
    }

    /**
     * Adds an object to the collection named by the key (once).
     */
    public static void registerMarkedObjectToCollection(String key, Object object) {
        synchronized (COLLECTIONS) {
            List<Object> list = COLLECTIONS.get(key);
            if (list == null) {
                list = new ArrayList<Object>();
                COLLECTIONS.put(key, list);
            }
            // contains uses equals, so an object equal to one already added is not added again.
            if (!list.contains(object)) {
                list.add(object);
            }
        }
    }

    /**
     * The objects of the collection named by the key, in the order they were added.
     */
    public static List<Object> getMarkedObjectsFromCollection(String key) {
        synchronized (COLLECTIONS) {
            List<Object> list = COLLECTIONS.get(key);
            // A copy is given, so callers iterate without the lock and cannot change the registry.
            // An unknown key gives an empty list that cannot be changed.
            return list == null ? Collections.<Object>emptyList() : new ArrayList<Object>(list);
        }
    }

    /**
     * Registers the prototype of the XML objects written with the tag.
     */
    public static void registerXMLDescription(String tag, Object prototype) {
        synchronized (XML_DESCRIPTIONS) {
            XML_DESCRIPTIONS.put(tag, prototype);
        }
    }

    /**
     * A new object of the class registered for the XML tag, or null.
     */
    public static Object createXmlObject(String tag) {
        Object prototype;
        synchronized (XML_DESCRIPTIONS) {
            prototype = XML_DESCRIPTIONS.get(tag);
        }
        if (prototype == null) {
            return null;
        }
        try {
            // Only the prototype's class is used. Each call makes a fresh object through its
            // accessible constructor without arguments, and none of the prototype's state is
            // copied.
            return prototype.getClass().newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error("Cannot create the XML object " + tag + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Registers (or replaces) a JavaScript resource of a module.
     */
    public static void registerJavaScriptFiles(Object module, ResourceRegister register) {
        // Resources are keyed by name alone, so a later register with the same name replaces the
        // earlier one.
        JAVASCRIPT.register(register);
    }

    /**
     * Registers (or replaces) a CSS resource of a module.
     */
    public static void registerStyleFiles(Object module, ResourceRegister register) {
        STYLES.register(register);
    }

    /**
     * Forgets the file lists of the JavaScript resources; they are asked again on next use.
     */
    public static void refreshJavaScriptFiles() {
        JAVASCRIPT.refresh();
    }

    /**
     * Forgets the file lists of the CSS resources; they are asked again on next use.
     */
    public static void refreshTypeStyleFiles() {
        STYLES.refresh();
    }

    /**
     * Resources by name, with their file lists kept once asked.
     */
    private static class Resources {
        /**
         * Keeps the order in which names were first registered; replacing a name keeps its place.
         */
        private final Map<String, ResourceRegister> registers = new LinkedHashMap<String, ResourceRegister>();
        private final Map<String, String[]> files = new HashMap<String, String[]>();

        synchronized void register(ResourceRegister register) {
            registers.put(register.getName(), register);
            // The kept list of that name is dropped, so the new register's files are asked for on
            // next use.
            files.remove(register.getName());
        }

        synchronized void refresh() {
            files.clear();
        }
    }
}
