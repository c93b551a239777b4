package com.fr.web.core;

import com.fr.form.FormElementCaseResultProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A session whose template holds widgets and element cases of a form.
 */
public abstract class WidgetSessionIDInfor extends SessionIDInfor {

    private static final long serialVersionUID = 1L;

    /**
     * This map is transient, so a deserialized session starts with no element case results.
     * results() creates the map again on first use.
     */
    private transient Map<String, FormElementCaseResultProvider> elementCaseResults;

    private Map<String, FormElementCaseResultProvider> results() {
        // Creation is locked on the session so that two threads cannot each make a map and lose
        // the other's entries.
        synchronized (this) {
            if (elementCaseResults == null) {
                elementCaseResults = new ConcurrentHashMap<String, FormElementCaseResultProvider>();
            }
            return elementCaseResults;
        }
    }

    /**
     * @param name the name of the element case, whatever its case
     * @return its executed result, null before execution
     */
    public FormElementCaseResultProvider getElementCaseResult(String name) {
        // Keys are kept in upper case, so "ec1" and "EC1" find the same result.
        return name == null ? null : results().get(name.toUpperCase());
    }

    /**
     * Keeps the executed result of the element case.
     */
    public void putElementCaseResult(String name, FormElementCaseResultProvider result) {
        // A null name or result is dropped without notice. A second put under the same name
        // replaces the first.
        if (name != null && result != null) {
            results().put(name.toUpperCase(), result);
        }
    }

    /**
     * Forgets the executed element cases with the pages.
     */
    public void clearPageSet() {
        super.clearPageSet();
        results().clear();
    }
}
