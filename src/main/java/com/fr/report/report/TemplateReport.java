package com.fr.report.report;

import com.fr.main.TemplateWorkBook;
import com.fr.report.stable.fun.Actor;

import java.util.Map;

/**
 * A sheet of a template.
 */
public interface TemplateReport extends Report {

    /**
     * The template book of the sheet, typed for templates, unlike getBook.
     */
    TemplateWorkBook getTemplateWorkBook();

    void setTemplateWorkBook(TemplateWorkBook book);

    /**
     * Calculates the sheet with the parameters, for the actor.
     */
    ResultReport execute(Map<String, Object> parameters, Actor actor);
}
