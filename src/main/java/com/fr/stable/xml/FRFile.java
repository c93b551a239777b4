package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An uploaded file kept as a value: its name and bytes.
 */
public class FRFile implements Serializable {

    private String fileName;
    private byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.fileName = fileName;
        // Null becomes an empty array, so getBytes never returns null.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        // Returns the held array itself; changing it changes this file.
        return bytes;
    }

    public String toString() {
        // A null name prints as an empty string.
        return fileName == null ? "" : fileName;
    }
}
