package com.fr.report.elementcase;

import com.fr.report.cell.TemplateCellElement;

/**
 * An element case of a template: it holds template cell elements.
 */
public interface TemplateElementCase extends ElementCase {

    /**
     * These overloads take template cells; the inherited ones taking any CellElement stay
     * available as well.
     */
    void addCellElement(TemplateCellElement cellElement);

    void addCellElement(TemplateCellElement cellElement, boolean override);

    boolean removeCellElement(TemplateCellElement cellElement);

    TemplateCellElement getTemplateCellElement(int column, int row);

    TemplateCellElement removeTemplateCellElement(int column, int row);
}
