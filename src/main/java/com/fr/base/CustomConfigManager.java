package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.file.XMLFileManagerHolder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Custom config (resources/customconfig.xml): switches of excel import/export and write widgets
 */
public class CustomConfigManager extends XMLFileManager {

    private static final String FILE_NAME = "customconfig.xml";
    private static final String XML_TAG = "CustomConfig";
    /**
     * 1 point = 20 twips, the excel row height unit
     */
    private static final double DEFAULT_ADJUST_HEIGHT = 20;
    /**
     * 1 pixel = 256/7 excel column width units (1/256 of a 7-pixel character)
     */
    private static final double DEFAULT_ADJUST_WIDTH = 256.0 / 7;

    private static final XMLFileManagerHolder<CustomConfigManager> HOLDER = new XMLFileManagerHolder<CustomConfigManager>() {
        protected CustomConfigManager make() {
            return new CustomConfigManager();
        }
    };

    private boolean checkWidget = true;
    private boolean importDoubleDir = false;
    private boolean printWidget = false;
    private double excelAdjustHeight = DEFAULT_ADJUST_HEIGHT;
    private double excelAdjustWidth = DEFAULT_ADJUST_WIDTH;

    private CustomConfigManager() {
    }

    public static CustomConfigManager getInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    /**
     * Whether the excel import checks the widgets
     */
    public boolean isCheckWidget() {
        return checkWidget;
    }

    /**
     * Whether the excel import expands in both directions
     */
    public boolean isImportDoubleDir() {
        return importDoubleDir;
    }

    /**
     * Whether printing paints the widgets as images
     */
    public boolean isPrintWidget() {
        return printWidget;
    }

    /**
     * Factor from points to excel row height units
     */
    public double getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    /**
     * Factor from pixels to excel column width units
     */
    public double getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes missing from the file reset to the same defaults as the field initial
            // values, not to the values held before the read.
            checkWidget = reader.getAttrAsBoolean("checkWidget", true);
            importDoubleDir = reader.getAttrAsBoolean("importDoubleDir", false);
            printWidget = reader.getAttrAsBoolean("printWidget", false);
            // Read as text, so a bad or non-positive value falls back to the default instead of
            // failing. Example: "0", "-5" and "abc" all give 20.
            excelAdjustHeight = positive(reader.getAttrAsString("excelAdjustHeight", null), DEFAULT_ADJUST_HEIGHT);
            excelAdjustWidth = positive(reader.getAttrAsString("excelAdjustWidth", null), DEFAULT_ADJUST_WIDTH);
        }
    }

    /**
     * The number of the text when it is positive, else the default
     */
    private static double positive(String text, double defaultValue) {
        try {
            // Missing text becomes 0, which then fails the positive test.
            double value = text == null ? 0 : Double.parseDouble(text.trim());
            // NaN also fails this test and gives the default.
            return value > 0 ? value : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG)
                .attr("checkWidget", checkWidget)
                .attr("importDoubleDir", importDoubleDir)
                .attr("printWidget", printWidget)
                .attr("excelAdjustHeight", excelAdjustHeight)
                .attr("excelAdjustWidth", excelAdjustWidth)
                .end();
    }
}
