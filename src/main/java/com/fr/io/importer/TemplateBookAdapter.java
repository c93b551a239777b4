package com.fr.io.importer;

import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.report.ECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.worksheet.WorkSheet;

/**
 * 导入Excel时建模板的适配器: 一个工作簿, 每个sheet一张报表, 每个格子一个单元格.
 */
public class TemplateBookAdapter {

    /**
     * All reports made by getChildReportInstance go into this one book.
     */
    private WorkBook book = new WorkBook();

    /**
     * @return 导入的工作簿
     */
    public FineBook getBookInstance() {
        return book;
    }

    /**
     * 在工作簿末尾加一张有自己页面设置的报表
     *
     * @param name 报表名
     * @return 新报表
     */
    public ECReport getChildReportInstance(String name) {
        WorkSheet sheet = new WorkSheet();
        // A fresh ReportSettings per sheet, so page settings changed on one report do not reach
        // another.
        sheet.setReportSettings(new ReportSettings());
        book.addReport(name, sheet);
        return sheet;
    }

    /**
     * 在报表中加一个单元格
     *
     * @return 新单元格
     */
    public CellElement addNewCellElement(ECReport report, int column, int row, int columnSpan, int rowSpan, Object value) {
        CellElement cellElement = new DefaultTemplateCellElement(column, row, columnSpan, rowSpan, value);
        report.addCellElement(cellElement);
        return cellElement;
    }
}
