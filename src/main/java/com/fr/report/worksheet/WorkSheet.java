package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.ReportHF;
import com.fr.report.core.engine.SheetEngine;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.extension.AttributeTarget;
import com.fr.report.extension.AttributeTargetPool;
import com.fr.report.report.ECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ViewActor;
import com.fr.stable.WriteActor;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.cal.WB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A sheet of a template made of one element case of template cells. Besides the cells it keeps
 * the page settings, headers and footers and the extra attributes (attribute targets) of the
 * sheet.
 */
public class WorkSheet extends AbstractElementCase implements TemplateReport, TemplateElementCase, ECReport {

    /**
     * The tag name of a sheet in the template XML.
     */
    public static final String XML_TAG = "Report";

    private TemplateWorkBook templateWorkBook;
    private ReportSettingsProvider reportSettings;
    private Map<Integer, ReportHF> headers = new HashMap<Integer, ReportHF>();
    private Map<Integer, ReportHF> footers = new HashMap<Integer, ReportHF>();
    /**
     * Insertion ordered, so writeXML writes the targets in the order they were added or read.
     */
    private Map<String, AttributeTarget> attributeTargets = new LinkedHashMap<String, AttributeTarget>();

    public WorkSheet() {
    }

    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return templateWorkBook;
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        this.templateWorkBook = book;
    }

    public FineBook getBook() {
        return templateWorkBook;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings == null ? ReportSettings.DEFAULTSETTINGS : reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    public ReportHFProvider getHeader(int scope) {
        return headers.get(scope);
    }

    public void setHeader(int scope, ReportHF header) {
        headers.put(scope, header);
    }

    public ReportHFProvider getFooter(int scope) {
        return footers.get(scope);
    }

    public void setFooter(int scope, ReportHF footer) {
        footers.put(scope, footer);
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public Iterator iteratorOfElementCase() {
        List<ElementCase> list = new ArrayList<ElementCase>();
        list.add(this);
        return list.iterator();
    }

    /**
     * The extra attribute registered under the tag; null when the sheet has none.
     */
    public <T> T getAttributeTarget(String tag) {
        // The cast is unchecked. A target of another type fails with ClassCastException where the
        // caller uses it, not here.
        return (T) attributeTargets.get(tag);
    }

    /**
     * Adds an extra attribute, replacing the one of the same tag.
     */
    public void addAttributeTarget(AttributeTarget target) {
        // Null targets are ignored. Targets are keyed by their xml tag, so at most one is kept per
        // tag.
        if (target != null) {
            attributeTargets.put(target.xmlTag(), target);
        }
    }

    public void addCellElement(TemplateCellElement cellElement) {
        super.addCellElement(cellElement);
    }

    public void addCellElement(TemplateCellElement cellElement, boolean override) {
        super.addCellElement(cellElement, override);
    }

    public boolean removeCellElement(TemplateCellElement cellElement) {
        return super.removeCellElement(cellElement);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // The cell is cast; a cell that is not a template cell throws ClassCastException.
        return (TemplateCellElement) getCellElement(column, row);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }

    public ResultReport execute(Map<String, Object> parameters, Actor actor) {
        return execute(parameters, actor, null);
    }

    /**
     * Expands the cells of the sheet with the parameters; executor orders the sheets of the book
     * when formulas refer to other sheets.
     */
    public ResultReport execute(Map<String, Object> parameters, Actor actor, SequenceExecutor executor) {
        SheetEngine se = new SheetEngine(this, this, parameters, executor);
        // Expansion runs before the result is built, and its start time is passed on for
        // createResult.
        long start = se.execute4Expand(actor);
        return createResult(se, actor, start);
    }

    /**
     * The result sheet of the expanded cells of an engine: a write sheet for write actors, an
     * analysis sheet for the view actor, a page sheet for the others.
     */
    public ResultReport createResult(SheetEngine se, Actor actor, long startTime) {
        // The engine result must be an AbstractResECWorkSheet, or this cast throws.
        AbstractResECWorkSheet page = (AbstractResECWorkSheet) se.execute4FormElementCase(actor, startTime);
        page.setReportSettings(copyReportSettings());
        copyHeaderFooter(page);
        // Any actor that is neither write nor view gets the page sheet itself.
        if (!(actor instanceof WriteActor) && !(actor instanceof ViewActor)) {
            return page;
        }
        // ViewActor is tested first, so an actor that is both a view and a write actor gets an
        // analysis sheet.
        AbstractResECWorkSheet result = actor instanceof ViewActor ? new AnalysisRWorkSheet() : new WB(se);
        try {
            // Everything but the cells is copied. If cloning fails it is logged, and the result
            // goes on without those attributes.
            page.cloneWithoutCellCase(result);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // The cell case is shared with the page sheet, not copied.
        result.setCellCase(page.getCellCase());
        result.setRowMappingArray(page.getRowMappingArray());
        result.setColumnMappingArray(page.getColumnMappingArray());
        // Settings and headers are set again, so the result holds its own settings copy, apart
        // from the page sheet's.
        result.setReportSettings(copyReportSettings());
        copyHeaderFooter(result);
        return result;
    }

    /**
     * The page settings a result gets: its own copy, so that changing the page setup of a result
     * leaves the template as it is.
     */
    private ReportSettingsProvider copyReportSettings() {
        try {
            return (ReportSettingsProvider) getReportSettings().clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // When cloning fails, the template's settings object is handed out and shared with the
            // result.
            return getReportSettings();
        }
    }

    private void copyHeaderFooter(AbstractResECWorkSheet result) {
        // Only the map entries are copied; the ReportHF objects are shared between the template
        // and its results.
        for (Map.Entry<Integer, ReportHF> entry : headers.entrySet()) {
            result.setHeader(entry.getKey().intValue(), entry.getValue());
        }
        for (Map.Entry<Integer, ReportHF> entry : footers.entrySet()) {
            result.setFooter(entry.getKey().intValue(), entry.getValue());
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (ReportSettings.XML_TAG.equals(tagName)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        } else if (ReportAttrSet.XML_TAG.equals(tagName)) {
            ReportAttrSet attrSet = new ReportAttrSet();
            reader.readXMLObject(attrSet);
            reportSettings = attrSet.getReportSettings();
        } else if (AttributeTargetPool.containsTag(tagName)) {
            AttributeTarget target = AttributeTargetPool.createAttributeTarget(tagName);
            if (target != null) {
                reader.readXMLObject(target);
                addAttributeTarget(target);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only a concrete ReportSettings is written, so settings read from a ReportAttrSet come
        // back under the ReportSettings tag only when they are of that class.
        if (reportSettings instanceof ReportSettings) {
            ((ReportSettings) reportSettings).writeXML(writer);
        }
        for (Iterator<AttributeTarget> it = attributeTargets.values().iterator(); it.hasNext(); ) {
            it.next().writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        WorkSheet cloned = (WorkSheet) super.clone();
        // Providers of any other class are shared between the clone and this sheet.
        if (reportSettings instanceof ReportSettings) {
            cloned.reportSettings = (ReportSettingsProvider) ((ReportSettings) reportSettings).clone();
        }
        cloned.headers = new HashMap<Integer, ReportHF>(headers);
        cloned.footers = new HashMap<Integer, ReportHF>(footers);
        // The clone gets a fresh map of cloned targets, in the same order as this sheet's.
        cloned.attributeTargets = new LinkedHashMap<String, AttributeTarget>();
        for (Iterator<AttributeTarget> it = attributeTargets.values().iterator(); it.hasNext(); ) {
            cloned.addAttributeTarget((AttributeTarget) it.next().clone());
        }
        return cloned;
    }
}
