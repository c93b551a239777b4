package com.fr.main;

import com.fr.base.Parameter;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * A template: the sheets to calculate, the parameters and their panel.
 */
public interface TemplateWorkBook extends FineBook, XMLable {

    /**
     * Calculator attribute under which the template being calculated is kept.
     */
    CalculatorKey KEY = CalculatorKey.createKey("TemplateWorkBook");

    /**
     * Takes TemplateReport, which is narrower than the Report that FineBook returns.
     */
    void addReport(TemplateReport report);

    void addReport(String name, TemplateReport report);

    void setReport(int index, TemplateReport report);

    void setReport(int index, String name, TemplateReport report);

    /**
     * AbstractFineBook has public methods with the same signatures, so a class that extends it
     * gets these three from there.
     */
    void removeReport(String name);

    void removeReport(int index);

    void removeReports();

    int getReportIndex(TemplateReport report);

    TemplateReport getTemplateReport(int index);

    /**
     * The sheet at index as an element case sheet; null when it is not one.
     */
    ECReport getElementCaseReport(int index);

    /**
     * The sheet at index as a template element case sheet; null when it is not one.
     */
    WorkSheet getTemplateElementCaseReport(int index);

    /**
     * An overload of FineBook.isElementCaseBook() that takes the index of a sheet.
     */
    boolean isElementCaseBook(int index);

    /**
     * The parameter panel of the template, described by its ReportParameterAttr.
     */
    ReportParameterAttr getReportParameterAttr();

    void setReportParameterAttr(ReportParameterAttr attr);

    /**
     * The parameters the template asks for.
     */
    Parameter[] getParameters();

    /**
     * Puts the default values of the parameters that are not given into the map.
     */
    void apply4Parameters(Map parameterMap);

    /**
     * Calculates all the sheets.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor);

    /**
     * Calculates the sheet at index and the sheets it refers to (all the sheets when index is
     * negative); a sheet not calculated is ResultReport.EMPTY in the result.
     */
    ResultWorkBook execute(Map parameterMap, Actor actor, int index);
}
