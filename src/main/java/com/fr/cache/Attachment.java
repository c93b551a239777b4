package com.fr.cache;

import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file kept by the server for the pages: an uploaded file, or an image made for a cell.
 */
public class Attachment implements java.io.Serializable {

    private final String id;
    private final String type;
    private final String filename;
    private final byte[] bytes;

    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        // Null becomes an empty array, so size is 0.
        this.bytes = bytes == null ? new byte[0] : bytes;
    }

    /**
     * The id the pages fetch it by.
     */
    public String getID() {
        return id;
    }

    /**
     * The kind of the file (like "image").
     */
    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        // Returns the kept array itself; changing it changes the attachment.
        return bytes;
    }

    /**
     * The configuration the pages get: {"attach_id", "filename", "type", "size"}.
     */
    public JSONObject toConfig() {
        // LinkedHashMap keeps the put order in the map handed to JSONObject.
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("attach_id", id);
        config.put("filename", filename);
        config.put("type", type);
        config.put("size", Integer.valueOf(bytes.length));
        return new JSONObject(config);
    }

    public String toString() {
        return filename;
    }
}
