package com.fr.report.web.style;

import java.util.ArrayList;
import java.util.List;

/**
 * The script and style sheet paths of the custom web style, added to every page after the core
 * files.
 */
public class CustomStyleFilePathManager {

    /**
     * A single shared instance; the getters lock on it.
     */
    private static final CustomStyleFilePathManager INSTANCE = new CustomStyleFilePathManager();

    private final List<String> jsPaths = new ArrayList<String>();
    private final List<String> cssPaths = new ArrayList<String>();

    public static CustomStyleFilePathManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call builds a new array under the lock, so changing the array leaves the list as it is.
     * It is empty when no path is held.
     */
    public synchronized String[] getCustomStyleJSPath() {
        return jsPaths.toArray(new String[jsPaths.size()]);
    }

    public synchronized String[] getCustomStyleCSSPath() {
        return cssPaths.toArray(new String[cssPaths.size()]);
    }
}
