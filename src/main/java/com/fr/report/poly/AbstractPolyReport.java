package com.fr.report.poly;

import com.fr.base.FRContext;
import com.fr.main.FineBook;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.Block;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.ReportAttrSet;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A poly sheet: blocks (cell blocks and chart blocks) placed freely by their bounds, with the page
 * settings, headers and footers of the sheet. In the XML each block is a "Block" element naming
 * its class.
 */
public abstract class AbstractPolyReport implements Report, Cloneable {

    /**
     * Each block element carries its class name, so reading can create the right block type.
     */
    public static final String BLOCK_TAG = "Block";

    private FineBook book;
    private ReportSettingsProvider reportSettings;
    private Map<Integer, ReportHF> headers = new HashMap<Integer, ReportHF>();
    private Map<Integer, ReportHF> footers = new HashMap<Integer, ReportHF>();
    private List<Block> blocks = new ArrayList<Block>();

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    public ReportSettingsProvider getReportSettings() {
        // Never null: a sheet without its own settings falls back to the shared default settings.
        return reportSettings == null ? ReportSettings.DEFAULTSETTINGS : reportSettings;
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        this.reportSettings = reportSettings;
    }

    /**
     * Headers and footers are kept per scope; a scope without one gives null.
     */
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

    /**
     * A poly sheet is a set of blocks, not one element case.
     */
    public boolean isElementCaseReport() {
        return false;
    }

    /**
     * The cell blocks of the sheet, in the order of the blocks.
     */
    public Iterator iteratorOfElementCase() {
        // A fresh list on each call, so later changes to the blocks do not affect an iteration in
        // progress.
        List<Block> list = new ArrayList<Block>();
        for (int i = 0; i < blocks.size(); i++) {
            if (blocks.get(i) instanceof ElementCase) {
                list.add(blocks.get(i));
            }
        }
        return list.iterator();
    }

    public int getBlockCount() {
        return blocks.size();
    }

    public Block getBlock(int index) {
        return blocks.get(index);
    }

    /**
     * Adds a block at the end; a cell block of a poly worksheet is told its worksheet, so that
     * changing its bounds shifts the blocks around it.
     */
    public void addBlock(Block block) {
        if (block == null) {
            return;
        }
        blocks.add(block);
        // The block is linked only after it is added, and only when this sheet is a poly
        // worksheet; other poly sheets leave cell blocks unlinked.
        if (block instanceof AbstractPolyECBlock && this instanceof PolyWorkSheet) {
            ((AbstractPolyECBlock) block).setWorksheet((PolyWorkSheet) this);
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child elements are handled; the start tag of the sheet itself is passed over.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if (ReportSettings.XML_TAG.equals(tagName)) {
            ReportSettings settings = new ReportSettings();
            reader.readXMLObject(settings);
            reportSettings = settings;
        } else if (ReportAttrSet.XML_TAG.equals(tagName)) {
            // An attribute set carries the page settings as well; only its settings are kept.
            ReportAttrSet attrSet = new ReportAttrSet();
            reader.readXMLObject(attrSet);
            reportSettings = attrSet.getReportSettings();
        } else if (BLOCK_TAG.equals(tagName)) {
            try {
                // The block is created from the class named in the element; a class that is not a
                // block is skipped, and a failing one is logged and skipped so the rest of the
                // sheet still reads.
                Object created = reader.getAttrAsClass().newInstance();
                if (created instanceof Block) {
                    reader.readXMLObject((Block) created);
                    addBlock((Block) created);
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only concrete ReportSettings are written; unset settings (shown as the default) leave no
        // element.
        if (reportSettings instanceof ReportSettings) {
            ((ReportSettings) reportSettings).writeXML(writer);
        }
        for (int i = 0; i < blocks.size(); i++) {
            Block block = blocks.get(i);
            // The class attribute is what readXML creates the block from.
            writer.startTAG(BLOCK_TAG).classAttr(block.getClass());
            block.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares every field; the mutable ones are replaced below.
        AbstractPolyReport cloned = (AbstractPolyReport) super.clone();
        if (reportSettings instanceof ReportSettings) {
            cloned.reportSettings = (ReportSettingsProvider) ((ReportSettings) reportSettings).clone();
        }
        // New maps, so the clone can set its own headers and footers, though the header and footer
        // objects themselves are shared.
        cloned.headers = new HashMap<Integer, ReportHF>(headers);
        cloned.footers = new HashMap<Integer, ReportHF>(footers);
        cloned.blocks = new ArrayList<Block>();
        for (int i = 0; i < blocks.size(); i++) {
            // Added through addBlock, so cloned cell blocks are linked to the clone when it is a
            // poly worksheet, not to the original.
            cloned.addBlock((Block) blocks.get(i).clone());
        }
        return cloned;
    }
}
