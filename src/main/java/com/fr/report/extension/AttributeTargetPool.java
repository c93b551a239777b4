package com.fr.report.extension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attribute classes the modules register by XML tag, so a sheet reading its template can make
 * the attribute for a tag.
 */
public class AttributeTargetPool {

    /**
     * A concurrent map, so modules may register while sheets read templates; registering a tag
     * again replaces the earlier class.
     */
    private static final Map<String, Class<? extends AttributeTarget>> TARGETS = new ConcurrentHashMap<String, Class<? extends AttributeTarget>>();

    private AttributeTargetPool() {
    }

    public static void registerAttributeTarget(String tag, Class<? extends AttributeTarget> clazz) {
        // Null tags and classes are ignored, since a concurrent hash map takes no null keys or
        // values.
        if (tag != null && clazz != null) {
            TARGETS.put(tag, clazz);
        }
    }

    public static boolean containsTag(String tag) {
        return tag != null && TARGETS.containsKey(tag);
    }

    /**
     * A new attribute for the tag; null when no class is registered for it or it cannot be made.
     */
    public static AttributeTarget createAttributeTarget(String tag) {
        Class<? extends AttributeTarget> clazz = tag == null ? null : TARGETS.get(tag);
        if (clazz == null) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; any failure to construct gives null instead
            // of an exception.
            return clazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
