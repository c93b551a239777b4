package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Rectangle;
import java.io.PrintWriter;

/**
 * The stream writer of the analysis (tree) sheets: their rows are written as soon as built, and
 * kept in the session for the asynchronous loading of the tree nodes (AsyncTreeHTMLWriter).
 */
public class TreeHTMLStreamWriter extends HTMLStreamWriter {

    /**
     * The stream writer only changes how a finished clip is handled. Writing itself is left to
     * HTMLStreamWriter.
     */
    public TreeHTMLStreamWriter(PrintWriter writer) {
        super(writer);
    }

    public void afterClipFinished(WebReportCase reportCase, Rectangle clipBounds, Repository repo, Tag[] tags, Tag body,
                                  CellHtmlWriter cellHtmlWriter) {
        // A new AsyncTreeHTMLWriter is made for every clip, so nothing it holds is carried from
        // one clip to the next.
        new AsyncTreeHTMLWriter().afterClipFinished(reportCase, clipBounds, repo, tags, body, cellHtmlWriter);
    }
}
