package com.fr.io.exporter;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetProvider;

import java.io.OutputStream;

/**
 * 导出器: 把结果工作簿或一组页面写到输出流.
 */
public interface AppExporter<T> {

    /**
     * The implementations here flush but never close out, so the caller closes the stream.
     */
    void export(OutputStream out, ResultWorkBook book) throws Exception;

    void export(OutputStream out, PageSetProvider pageSet) throws Exception;

    /**
     * Excel导出的版本
     *
     * @param excel2003 true时导出Excel 2003(xls), 否则导出Excel 2007(xlsx)
     */
    void setVersion(boolean excel2003);
}
