package com.fr.main.impl;

import com.fr.base.FRContext;
import com.fr.main.TemplateWorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.cache.ReportEntry;

/**
 * The template of a reportlet, kept by the report cache. Read-shared, it is the cached template
 * itself; otherwise the first call takes a copy of it, so that changes stay in this delegate.
 */
public class WorkBookTemplateDelegate extends AbstractTemplateWorkBookDelegate {

    private final ReportEntry entry;
    private final boolean readShared;
    private TemplateWorkBook copy;

    public WorkBookTemplateDelegate(ReportEntry entry, boolean readShared) {
        this.entry = entry;
        this.readShared = readShared;
    }

    /**
     * Synchronized so two threads never make two copies.
     */
    protected synchronized TemplateWorkBook getDelegate() {
        TemplateWorkBook shared = entry == null ? null : entry.getTemplateWorkBook();
        // A null book with a read error throws, keeping the reader's error as the cause; a null
        // book with no error returns null.
        if (shared == null && entry != null && entry.getReadError() != null) {
            // a malformed file: the reader's error, not an empty book
            throw new IllegalStateException(entry.getReadError().getMessage(), entry.getReadError());
        }
        // Read-shared returns the cached object itself, so changes through this delegate reach
        // every user of the entry.
        if (readShared || shared == null) {
            return shared;
        }
        // The copy is made once and kept, even if the entry later gives another template.
        if (copy == null) {
            try {
                copy = (TemplateWorkBook) shared.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
                // On failure, no copy is kept, so the next call tries again.
                return shared;
            }
        }
        return copy;
    }

    public void readXML(XMLableReader reader) {
        TemplateWorkBook book = getDelegate();
        if (book != null) {
            book.readXML(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        TemplateWorkBook book = getDelegate();
        if (book != null) {
            book.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WorkBookTemplateDelegate cloned = (WorkBookTemplateDelegate) super.clone();
        // The clone gets its own copy; with none, the clone makes one on its first call.
        if (copy != null) {
            cloned.copy = (TemplateWorkBook) copy.clone();
        }
        return cloned;
    }
}
