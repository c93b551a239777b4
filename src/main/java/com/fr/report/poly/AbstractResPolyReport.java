package com.fr.report.poly;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ResultReport;

/**
 * A calculated poly sheet: the result blocks of the template blocks, kept in the book of results.
 */
public abstract class AbstractResPolyReport extends AbstractPolyReport implements ResultReport {

    public ResultWorkBook getResultWorkBook() {
        // The book is stored untyped; a book that is not a result book makes this cast throw
        // ClassCastException.
        return (ResultWorkBook) getBook();
    }

    public void setResultWorkBook(ResultWorkBook book) {
        setBook(book);
    }
}
