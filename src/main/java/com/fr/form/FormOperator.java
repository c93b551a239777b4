package com.fr.form;

import com.fr.base.Env;
import com.fr.base.io.IOFile;

/**
 * Saves a form template into an environment.
 */
public interface FormOperator {

    /**
     * Writes the form to the path of the environment.
     */
    void writeForm(Env env, IOFile form, String path) throws Exception;
}
