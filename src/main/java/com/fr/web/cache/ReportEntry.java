package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;

/**
 * A template of the reportlets folder, read once.
 */
public class ReportEntry {

    private final String bookPath;
    private TemplateWorkBook templateWorkBook;
    // the time the file had changed last when it was read
    private long readModified;
    private Exception readError;

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the template, read from the env the first time and again when its file has changed
     * since; null when it cannot be read
     */
    public TemplateWorkBook getTemplateWorkBook() {
        synchronized (this) {
            // The file's time is read on every call, so a changed template is noticed on the next
            // request.
            long modified = TemplateWorkBookIO.lastModified(FRContext.getCurrentEnv(), bookPath);
            // Any difference in time drops the template, not only a newer one.
            if (templateWorkBook != null && modified != readModified) {
                templateWorkBook = null;
            }
            if (templateWorkBook == null) {
                // The previous error is cleared before each read, so it always belongs to the last
                // read.
                readError = null;
                try {
                    templateWorkBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
                    // The time is recorded only on success; after a failure the template stays
                    // null and the next call reads the file again.
                    readModified = modified;
                } catch (Exception e) {
                    readError = e;
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            return templateWorkBook;
        }
    }

    /**
     * @return the error of the last read of the file (a malformed template), null when it was read
     */
    public Exception getReadError() {
        synchronized (this) {
            return readError;
        }
    }
}
