package com.fr.stable.fun;

/**
 * Builds the client script that downloads an attachment.
 */
public interface AttachmentDownloader {

    /**
     * @param url the download url of the attachment
     * @return javascript run on click
     */
    String createDownloadScript(String url);
}
