package com.fr.report.enhancement.engine.write.wrapper.fun;

import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;

/**
 * The write result book of a session as the enhanced write page sees it; kept in the session
 * under {@link #KEY}.
 */
public interface WriteResultBookDataProvider {

    /**
     * The session attribute the book is kept under.
     */
    String KEY = "__write_enhance_book__";

    /**
     * The sheet of the index.
     */
    WriteResultReportDataProvider getReport(int index, Repository repository);

    /**
     * All the sheets by index.
     */
    IntMap<WriteResultReportDataProvider> getReports(Repository repository);

    /**
     * Calculates every sheet again and reads them anew.
     */
    void reCalculateAllSheets(Repository repository);
}
