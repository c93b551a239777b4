package com.fr.form.main;

import com.fr.base.Env;
import com.fr.base.io.XMLEncryptUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads form templates from an environment.
 */
public class FormIO {

    /**
     * The folder of the environment the templates are kept in.
     */
    public static final String REPORTLETS = "reportlets";

    /**
     * Static methods only; no instances.
     */
    private FormIO() {
    }

    /**
     * Reads the form at the path under the reportlets folder of the environment.
     */
    public static Form readForm(Env env, String path) throws Exception {
        // The path is relative to the reportlets folder, e.g. "a/b".
        InputStream in = env.readBean(path, REPORTLETS);
        // A missing template is reported as FileNotFoundException with the path, not returned as
        // an empty form.
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try {
            Form form = new Form();
            // Decoded first, so readStream receives plain XML.
            form.readStream(XMLEncryptUtils.decodeInputStream(in));
            return form;
        } finally {
            // Closes the stream from the env even when reading fails; the decoded stream is not
            // closed separately.
            in.close();
        }
    }
}
