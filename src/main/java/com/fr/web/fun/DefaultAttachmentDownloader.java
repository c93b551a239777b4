package com.fr.web.fun;

import com.fr.stable.fun.AttachmentDownloader;

/**
 * Downloads an attachment by opening its url in a hidden frame.
 */
public class DefaultAttachmentDownloader implements AttachmentDownloader {

    private static final DefaultAttachmentDownloader INSTANCE = new DefaultAttachmentDownloader();

    private DefaultAttachmentDownloader() {
    }

    public static DefaultAttachmentDownloader getInstance() {
        return INSTANCE;
    }

    public String createDownloadScript(String url) {
        // Backslashes are doubled before quotes are escaped, so the url stays one single-quoted
        // script string: a\'b becomes a\\\'b. A null url gives an empty src.
        String quoted = url == null ? "" : url.replace("\\", "\\\\").replace("'", "\\'");
        return "(function(){var f=document.createElement('iframe');f.style.display='none';f.src='"
                + quoted + "';document.body.appendChild(f);})()";
    }
}
