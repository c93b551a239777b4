package com.fr.stable.fun;

/**
 * Gives extra files that the web client loads.
 */
public interface CssFileHandler {

    String MARK_STRING = "CssFileHandler";

    /**
     * @return the classpath paths of the files
     */
    String[] pathsForFiles();
}
