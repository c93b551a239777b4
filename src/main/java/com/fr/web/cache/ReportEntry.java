package com.fr.web.cache;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A template of the reportlets folder, read once, with the caches of its results by parameters.
 */
public class ReportEntry {

    private final String bookPath;
    private TemplateWorkBook templateWorkBook;
    // the time the file had changed last when it was read
    private long readModified;
    private Exception readError;
    private final List<ReportCache> caches = new ArrayList<ReportCache>();

    public ReportEntry(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getBookPath() {
        return bookPath;
    }

    /**
     * @return the template, read from the env the first time and again when its file has changed
     * since (the results of the old one are then forgotten); null when it cannot be read
     */
    public TemplateWorkBook getTemplateWorkBook() {
        synchronized (this) {
            long modified = TemplateWorkBookIO.lastModified(FRContext.getCurrentEnv(), bookPath);
            if (templateWorkBook != null && modified != readModified) {
                templateWorkBook = null;
                synchronized (caches) {
                    caches.clear();
                }
            }
            if (templateWorkBook == null) {
                readError = null;
                try {
                    templateWorkBook = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), bookPath);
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

    /**
     * @param parameters the parameters of the execution
     * @return the cache of the results with these parameters, created the first time
     */
    public ReportCache getReportCache(Map parameters) {
        synchronized (caches) {
            for (ReportCache cache : caches) {
                if (cache.match(parameters)) {
                    return cache;
                }
            }
            ReportCache cache = new ReportCache(this, parameters);
            caches.add(cache);
            return cache;
        }
    }
}
