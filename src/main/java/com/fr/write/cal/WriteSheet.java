package com.fr.write.cal;

import com.fr.write.web.output.DomOptimizer;

/**
 * A result sheet of a write report, shown as a form to fill in.
 */
public interface WriteSheet {

    /**
     * The editor configs of the cells written to the page, sent to the browser apart.
     */
    DomOptimizer getDomOptimizer();
}
