package com.fr.web.core.upload;

import com.fr.file.CacheManager;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the files uploaded by the web pages in the cache directory, one file per key (the
 * session id of the page), until they are removed.
 */
public class SmartFileManager {
    private static final SmartFileManager INSTANCE = new SmartFileManager();

    /**
     * Every access goes through the synchronized methods, so the map is only touched under this
     * instance's lock.
     */
    private final Map<String, File> files = new HashMap<String, File>();

    private SmartFileManager() {
    }

    public static SmartFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the content under the key, replacing the file stored before.
     *
     * @return the stored file
     */
    public synchronized File putFile(String key, InputStream in) throws IOException {
        // The earlier file of the key is deleted before anything is written. If the copy then
        // fails, the key has no file at all.
        removeFile(key);
        File folder = new File(CacheManager.getProviderInstance().getCacheDirectory(), "upload-temp");
        if (!folder.exists()) {
            StableUtils.mkdirs(folder);
        }
        // createTempFile gives each upload a unique name, so the files of different keys never
        // clash in the shared folder.
        File file = File.createTempFile("upload_", ".tmp", folder);
        // A file that removeFile never deletes is still removed when the JVM exits.
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            // The input is read to its end but not closed here. Closing it stays with the caller.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
        files.put(key, file);
        return file;
    }

    /**
     * The file stored under the key, null when none is.
     */
    public synchronized File getFile(String key) {
        // A null key gives null rather than looking the key up.
        return key == null ? null : files.get(key);
    }

    /**
     * Deletes the file stored under the key.
     */
    public synchronized void removeFile(String key) {
        if (key == null) {
            return;
        }
        File file = files.remove(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
