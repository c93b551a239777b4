package com.fr.xml;

import com.fr.base.BaseFormula;
import com.fr.base.ConfigManager;
import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.attr.ReportWebAttr;

/**
 * Xml reading and writing of the objects of the report module.
 */
public class ReportXMLUtils {

    private static final String FORMULA = "Formula";

    private ReportXMLUtils() {
    }

    /**
     * Reads the present of a "Present" element written with its class.
     */
    public static Present readPresent(XMLableReader reader) {
        XMLable x = GeneralXMLTools.readXMLable(reader);
        // Any other class gives null rather than a cast failure.
        return x instanceof Present ? (Present) x : null;
    }

    /**
     * Reads the grouper of an element written with its class; a function grouper when the class
     * is missing.
     */
    public static RecordGrouper readXMLRecordGrouper(XMLableReader reader) {
        // Elements written without a class are read as function groupers.
        if (reader.getAttrAsString("class", null) == null) {
            RecordGrouper grouper = new FunctionGrouper();
            reader.readXMLObject(grouper);
            return grouper;
        }
        XMLable x = GeneralXMLTools.readXMLable(reader);
        return x instanceof RecordGrouper ? (RecordGrouper) x : null;
    }

    public static PolyBlockAttr readXMLPolyBlockAttr(XMLableReader reader) {
        PolyBlockAttr attr = new PolyBlockAttr();
        reader.readXMLObject(attr);
        return attr;
    }

    /**
     * A null attribute writes nothing.
     */
    public static void writeXMLPloyBlockAttr(XMLPrintWriter writer, PolyBlockAttr attr) {
        if (attr != null) {
            attr.writeXML(writer);
        }
    }

    /**
     * Creates the report objects of "O" value elements (formulas) and of the report elements of
     * the server configuration (ReportWebAttr).
     */
    public static class ReportObjectTokenizer implements ObjectTokenizer {

        public Object tokenizerObject(XMLableReader reader, boolean inObjectNode, String type, Object extra) {
            if (inObjectNode) {
                if (FORMULA.equals(type)) {
                    // The formula starts empty and takes its content from the element.
                    BaseFormula formula = BaseFormula.createFormulaBuilder().build("");
                    reader.readXMLObject(formula);
                    return formula;
                }
                // An unknown type reads nothing and gives null.
                XMLable value = createValue(type);
                if (value != null) {
                    reader.readXMLObject(value);
                }
                return value;
            }
            if ("ReportWebAttr".equals(type)) {
                ReportWebAttr attr = new ReportWebAttr();
                reader.readXMLObject(attr);
                // The extra is either the config manager or a ThreadLocal holding it. The
                // attribute is returned even when no ConfigManager is found to hold it.
                Object config = extra instanceof ThreadLocal ? ((ThreadLocal) extra).get() : extra;
                if (config instanceof ConfigManager) {
                    ((ConfigManager) config).putGlobalAttribute(ReportWebAttr.class, attr);
                }
                return attr;
            }
            return null;
        }
    }

    /**
     * The report cell values templates mark by their short names.
     */
    private static XMLable createValue(String type) {
        if ("DSColumn".equals(type)) {
            return new DSColumn();
        } else if ("SubReport".equals(type)) {
            return new SubReport();
        } else if ("RichText".equals(type)) {
            return new RichText();
        } else if ("BiasTextPainter".equals(type)) {
            // Built with empty text, which the element then fills.
            return new BiasTextPainter("");
        }
        return null;
    }

    /**
     * Writes the report values that have no class of their own in the xml: formulas, with the
     * "Formula" marker.
     */
    public static class ReportObjectXMLWriterFinder implements ObjectXMLWriterFinder {

        public boolean writeObject(XMLPrintWriter writer, Object value) {
            if (value instanceof BaseFormula) {
                // The "t" attribute must come before the formula's own xml. The tokenizer
                // recognises formulas by this same "Formula" type, so both sides must keep it.
                // Returning true tells the caller the value is written.
                writer.attr("t", FORMULA);
                ((BaseFormula) value).writeXML(writer);
                return true;
            }
            return false;
        }
    }
}
