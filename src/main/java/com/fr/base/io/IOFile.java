package com.fr.base.io;

import java.io.InputStream;

/**
 * A template kept as a file (report or form)
 */
public interface IOFile {

    /**
     * Reads the template from the input
     *
     * @param in the input
     * @throws Exception when reading fails
     */
    void readStream(InputStream in) throws Exception;
}
