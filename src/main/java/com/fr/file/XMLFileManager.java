package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * Base of the config file managers: reads an xml file from the resources folder of the current env and writes it back.
 */
public abstract class XMLFileManager implements XMLFileManagerProvider {

    protected XMLFileManager() {
    }

    /**
     * Reads the config file from the current env
     *
     * @return true when the file exists and was read
     */
    public boolean readXMLFile() {
        // With no env there is nothing to read, and the manager keeps what make() gave it.
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = env.readResource(fileName());
            // A missing file is not an error: the result is false and this object is left
            // unchanged.
            if (in == null) {
                return false;
            }
            XMLTools.readInputStreamXML(this, in);
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // Runs on every path, including the early return when the resource is missing.
            close(in);
        }
    }

    /**
     * Reads a new config into this object and writes it back to the env
     *
     * @param in the input
     * @throws Exception when reading or writing fails
     */
    public void readFromInputStream(InputStream in) throws Exception {
        // Reading comes first, so a read failure throws before anything is written to the env.
        XMLTools.readInputStreamXML(this, in);
        writeResource();
    }

    /**
     * Writes this object to the env
     *
     * @return true on success
     * @throws Exception when writing fails
     */
    public boolean writeResource() throws Exception {
        Env env = FRContext.getCurrentEnv();
        // Short-circuits, so writeResource is never called on a null env.
        return env != null && env.writeResource(this);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignore) {
                // a failed close does not change the read result
            }
        }
    }
}
