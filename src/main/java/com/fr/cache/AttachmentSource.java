package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments of the server, by id.
 */
public class AttachmentSource {

    /**
     * Concurrent map, since requests put and get at the same time; this class removes no entry.
     */
    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<String, Attachment>();

    private AttachmentSource() {
    }

    /**
     * Keeps the attachment under the id.
     */
    public static void putAttachment(String id, Attachment attachment) {
        // Null id or attachment is ignored, as ConcurrentHashMap rejects nulls.
        if (id != null && attachment != null) {
            ATTACHMENTS.put(id, attachment);
        }
    }

    /**
     * The attachment of the id, or null.
     */
    public static Attachment getAttachment(String id) {
        return id == null ? null : ATTACHMENTS.get(id);
    }
}
