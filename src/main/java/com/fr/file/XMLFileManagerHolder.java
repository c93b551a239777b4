package com.fr.file;

import com.fr.general.env.EnvContext;
import com.fr.general.env.EnvListenerAdaptor;

/**
 * Holds the config manager of the current env: made and read from its file on first use,
 * dropped when the env changes so that the next use reads the file of the new env.
 */
public abstract class XMLFileManagerHolder<T extends XMLFileManager> {

    private T manager = null;

    public XMLFileManagerHolder() {
        // read again after the env changes
        EnvContext.listen(new EnvListenerAdaptor() {
            public void afterSignIn() {
                set(null);
            }
        });
    }

    /**
     * The manager of the current env, read from its file when there is none yet
     */
    public synchronized T get() {
        // make and read run under the lock, so two threads never make two managers. A failed read
        // still leaves the made manager held, and it is not read again until set(null).
        if (manager == null) {
            manager = make();
            manager.readXMLFile();
        }
        return manager;
    }

    /**
     * The manager held now, null when none was read yet
     */
    public synchronized T current() {
        // Unlike get(), this never makes or reads a manager.
        return manager;
    }

    /**
     * Makes an empty manager
     */
    protected abstract T make();

    /**
     * Replaces the manager held
     */
    public synchronized void set(T manager) {
        this.manager = manager;
    }
}
