package com.fr.stable.plugin;

import java.util.Set;

/**
 * Registry of the report plugin objects
 */
public interface ExtraReportClassManagerProvider {

    /**
     * Differs from the tag of ExtraClassManagerProvider, so the two registries are told apart.
     */
    String XML_TAG = "ExtraReportClassManager";

    /**
     * The object of a single mark, null when none
     */
    Object getSingle(String mark);

    /**
     * The objects of an array mark, empty when none
     */
    <T> Set<T> getArray(String mark);
}
