package com.fr.report.fun;

import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;

/**
 * Plugin hook: supplies the html writer of a repository.
 */
public interface HTMLWriterProvider {

    /**
     * Whether the writer of getWriter applies to this repository.
     */
    boolean accept(Repository repo);

    HTMLWriter getWriter();
}
