package com.fr.file.filetree;

/**
 * A file or folder of the env; the path is relative to the env root with "/", e.g. "reportlets/x.cpt".
 */
public class FileNode {

    private String envPath;
    private boolean directory;
    private long lastModified;
    private boolean lock;
    private String userID;

    /**
     * Lock and user are not set here; they start as false and null.
     */
    public FileNode(String envPath, boolean directory, long lastModified) {
        this.envPath = envPath;
        this.directory = directory;
        this.lastModified = lastModified;
    }

    /**
     * Path relative to the env root
     */
    public String getEnvPath() {
        return envPath;
    }

    /**
     * The file name: the last part of the path
     */
    public String getName() {
        // A null path gives a null name, which IOFileNodeFilter rejects.
        if (envPath == null) {
            return null;
        }
        int index = envPath.lastIndexOf('/');
        // "reportlets/x.cpt" gives "x.cpt"; a path with no '/' is its own name; a trailing '/'
        // gives "".
        return index < 0 ? envPath : envPath.substring(index + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    /**
     * Whether another designer locked it
     */
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String toString() {
        return envPath;
    }
}
