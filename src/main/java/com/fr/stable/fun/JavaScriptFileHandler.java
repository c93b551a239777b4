package com.fr.stable.fun;

/**
 * Gives extra files that the web client loads.
 */
public interface JavaScriptFileHandler {

    /**
     * @return the classpath paths of the files
     */
    String[] pathsForFiles();
}
