package com.fr.stable.xml;

import java.io.Serializable;

/**
 * An uploaded file kept as a value: its type, name and bytes.
 */
public class FRFile implements Serializable {

    private String type;
    private String fileName;
    private byte[] bytes;

    public FRFile(String type, String fileName, byte[] bytes) {
        this.type = type;
        this.fileName = fileName;
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String toString() {
        return fileName == null ? "" : fileName;
    }
}
