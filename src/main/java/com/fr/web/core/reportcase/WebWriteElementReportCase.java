package com.fr.web.core.reportcase;

import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * The whole result sheet of a write report shown as a form: the first cell holding an editor
 * gets the focus, not merely the first cell written.
 */
public class WebWriteElementReportCase extends WebElementReportCase {

    public WebWriteElementReportCase(ElementCase elementCase, Repository repository) {
        super(elementCase, repository);
    }

    public void setFirstSelectedFlag(Tag tag) {
        // A tag with neither attribute is skipped without using up the flag, so the first editor
        // or widget cell after plain cells still gets it.
        if (tag != null && (tag.getAttr("editor") != null || tag.getAttr("widget") != null)) {
            super.setFirstSelectedFlag(tag);
        }
    }
}
