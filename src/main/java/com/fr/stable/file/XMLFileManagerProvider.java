package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;

/**
 * Manager of an xml config file kept in the env.
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * The config file name, in the resources folder of the env
     *
     * @return the file name
     */
    String fileName();

    /**
     * Reads the config file from the env
     *
     * @return true when the file exists and was read
     */
    boolean readXMLFile();

    /**
     * Reads a new config from the input and writes it to the env
     *
     * @param in the input
     * @throws Exception when reading or writing fails
     */
    void readFromInputStream(InputStream in) throws Exception;

    /**
     * Writes the current config to the env
     *
     * @return true on success
     * @throws Exception when writing fails
     */
    boolean writeResource() throws Exception;
}
