package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the content of a form to the web (registered by the form module).
 */
public interface ContentWriter {

    /**
     * Used when no module registered a ContentWriter: answers that there is no such content.
     */
    ContentWriter EMPTY = new ContentWriter() {
        public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
            // Answers not found instead of throwing, so a request for form content without a
            // registered writer ends as a 404.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No form content writer is registered.");
        }
    };

    /**
     * Writes the content of the form of the session.
     */
    void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
