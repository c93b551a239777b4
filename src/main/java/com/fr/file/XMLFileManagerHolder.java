package com.fr.file;

import com.fr.general.env.EnvContext;
import com.fr.general.env.EnvListenerAdaptor;

import java.util.function.Supplier;

/**
 * Holds the config manager of the current env: made and read from its file on first use,
 * dropped when the env changes so that the next use reads the file of the new env.
 */
public class XMLFileManagerHolder<T extends XMLFileManager> {

    private final Supplier<T> maker;
    private T manager = null;

    /**
     * @param maker makes an empty manager
     */
    public XMLFileManagerHolder(Supplier<T> maker) {
        this.maker = maker;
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
        if (manager == null) {
            manager = maker.get();
            manager.readXMLFile();
        }
        return manager;
    }

    /**
     * The manager held now, null when none was read yet
     */
    public synchronized T current() {
        return manager;
    }

    /**
     * Replaces the manager held
     */
    public synchronized void set(T manager) {
        this.manager = manager;
    }
}
