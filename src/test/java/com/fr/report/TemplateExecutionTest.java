package com.fr.report;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.chart.stub.PlainChartPainter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CurrencyLinePresent;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.painter.BarcodePainter;
import com.fr.report.cell.painter.BiasTextPainter;
import com.fr.report.cell.painter.CurrencyLinePainter;
import com.fr.report.core.engine.BoxCellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.ServerTestSupport;
import com.fr.web.cache.ReportCacheManager;
import com.fr.web.cache.ReportEntry;
import com.fr.license.exception.RegistEditionException;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.WorkSheet;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXParseException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The sample templates of WEB-INF/reportlets read from the env as the server reads them (the
 * report cache's entry, behind the reportlet count check) and executed with parameters against
 * the demo database.
 */
public class TemplateExecutionTest {

    private static File webInf;
    private static Env serverEnv;

    @BeforeClass
    public static void useCopyOfWebInf() throws IOException {
        webInf = new File("target/tpl-web-inf");
        serverEnv = ServerTestSupport.useCopyOfWebInf(webInf);
    }

    @AfterClass
    public static void restoreEnv() {
        if (serverEnv != null) {
            FRContext.setCurrentEnv(serverEnv);
        }
    }

    private static ResultWorkBook execute(String path, Map parameters) {
        ReportEntry entry = ReportCacheManager.getInstance().getReportEntry(path);
        TemplateWorkBook book = new WorkBookTemplateDelegate(entry, false);
        return book.execute(parameters, ActorFactory.getActor("page"));
    }

    private static ElementCase sheet(ResultWorkBook book) {
        return (ElementCase) book.getReport(0);
    }

    /**
     * The values of a column from the row on, in row order, empty cells left out.
     */
    private static List<String> column(ElementCase ec, int column, int fromRow) {
        List<String> values = new ArrayList<String>();
        for (int row = fromRow; row < ec.getRowCount(); row++) {
            CellElement cell = ec.getCellElement(column, row);
            if (cell != null && cell.getRow() == row && cell.getValue() != null) {
                values.add(String.valueOf(cell.getValue()));
            }
        }
        return values;
    }

    @Test
    public void groupedListExpandsOverTheRowsTheParameterSelects() {
        ElementCase ec = sheet(execute("GroupedSales.cpt", Collections.singletonMap("year", "2024")));
        assertEquals("[Region, East, West, North, South]", column(ec, 0, 0).toString());
        assertEquals("[Product, Bread, Tea, Tea, Cheese, Coffee, Bread]", column(ec, 1, 0).toString());
        assertEquals("[Amount, 95.00, 150.00, 80.00, 275.00, 198.75, 88.50]", column(ec, 2, 0).toString());
        // a group spans the rows of its children
        assertEquals(2, ec.getCellElement(0, 1).getRowSpan());
        assertEquals(1, ec.getCellElement(0, 3).getRowSpan());
        assertEquals("North", ec.getCellValue(0, 4));
        // the widths of the template's columns
        assertEquals(FU.valueOfPix(120, 96), ec.getColumnWidth(2));
        // without the parameter, its default (2023)
        ec = sheet(execute("GroupedSales.cpt", new HashMap()));
        assertEquals("[Region, East, West, North, South]", column(ec, 0, 0).toString());
        assertEquals("[Amount, 120.00, 340.50, 410.00, 230.25, 60.00, 142.00]", column(ec, 2, 0).toString());
    }

    @Test
    public void formulaCellsAreComputed() {
        ElementCase ec = sheet(execute("Formulas.cpt", new HashMap()));
        assertEquals("[REPORT, 3.7, 2, 2024, 3,700.00, 1,2,3, 1.75, Sales,SalesByRegion, East,West,North,South]",
                column(ec, 1, 0).toString());
    }

    @Test
    public void presentsPaintersHighlightsAndSubReportApply() throws Exception {
        ElementCase ec = sheet(execute("PresentHighlight.cpt", new HashMap()));
        assertTrue(String.valueOf(ec.getCellValue(0, 0)), ec.getCellValue(0, 0) instanceof BiasTextPainter);
        // 2023: IDs 1, 2, 5, 6, 8, 11; the barcode present paints each ID
        BoxCellElement id = (BoxCellElement) ec.getCellElement(1, 2);
        assertEquals(2, ((Number) id.getValue()).intValue());
        assertTrue(id.getShowValue() instanceof BarcodePainter);
        // the present is a QR code: painted, it reads back as the ID
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 60);
        ((BarcodePainter) id.getShowValue()).paint(g, 60, 60, 96, Style.DEFAULT_STYLE);
        BinaryBitmap painted = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(60, 60, image.getRGB(0, 0, 60, 60, null, 0, 60))));
        assertEquals("2", new QRCodeReader().decode(painted, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // 2023 products: Tea, Coffee, Coffee, Cheese, Bread, Tea; the highlight presents the cheese otherwise
        BoxCellElement cheese = (BoxCellElement) ec.getCellElement(0, 4);
        assertEquals("Cheese", cheese.getValue());
        assertEquals("Fine cheese", cheese.getShowValue());
        assertEquals("Coffee", ec.getCellElement(0, 3).getShowValue());
        // the highlight rounds amounts over 300 down to the hundred and makes their rows higher;
        // the currency line present shows the highlighted value
        assertEquals("[120.00, 300, 400, 230.25, 60.00, 142.00]", column(ec, 2, 1).toString());
        CurrencyLinePainter shown = (CurrencyLinePainter) ((BoxCellElement) ec.getCellElement(2, 2)).getShowValue();
        assertTrue(String.valueOf(shown.getText()), String.valueOf(shown.getText()).startsWith("300"));
        // the painted value and its grid are kept in the xml
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(bytes);
        GeneralXMLTools.writeObject(writer, shown);
        writer.flush();
        assertEquals(shown, GeneralXMLTools.readObject(XMLableReader.createXMLableReader(bytes.toString("UTF-8"))));
        // ten million and more in plain digits
        assertEquals("12000000", ((CurrencyLinePainter) new CurrencyLinePresent().present(Double.valueOf(12000000), null)).getText());
        FU high = FU.valueOfPix(40, 96);
        assertEquals(high, ec.getRowHeight(2));
        assertEquals(high, ec.getRowHeight(3));
        assertTrue(!high.equals(ec.getRowHeight(1)));
        // the sub report cell holds GroupedSales.cpt run with year 2024
        Object sub = ec.getCellValue(1, 8);
        assertTrue(String.valueOf(sub), sub instanceof ResultSubReport);
        String xml = xmlOf((ResultSubReport) sub);
        assertTrue(xml, xml.contains("198.75") && xml.contains("Cheese") && !xml.contains("340.50"));
        // the header cells keep their style (centred, a line below)
        Style header = ec.getCellElement(2, 0).getStyle();
        assertEquals(Style.CENTER, header.getHorizontalAlignment());
        assertEquals(Style.LINE_THIN, header.getBorderBottom());
        assertEquals(Style.LINE_NONE, ec.getCellElement(0, 1).getStyle().getBorderBottom());
    }

    private static String xmlOf(ResultSubReport sub) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(bytes);
        sub.writeXML(writer);
        writer.flush();
        try {
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void sampleIsWrittenBackAsItWasRead() throws Exception {
        // the samples were written before EngineModule set its short form of formulas
        ObjectXMLWriterFinder finder = GeneralXMLTools.Object_XML_Writer_Finder;
        GeneralXMLTools.Object_XML_Writer_Finder = null;
        try {
            WorkBook book = (WorkBook) TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "PresentHighlight.cpt");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            book.export(out);
            assertEquals(new String(Files.readAllBytes(new File(webInf, "reportlets/PresentHighlight.cpt").toPath()), "UTF-8"), out.toString("UTF-8"));
        } finally {
            GeneralXMLTools.Object_XML_Writer_Finder = finder;
        }
    }

    @Test
    public void writeFrozenCellOfAnOldWebAttributeReachesTheSheets() throws Exception {
        // an old template keeps it in the web attribute, which is read before the sheets
        WorkBook book = new WorkBook();
        book.readStream(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WorkBook xmlVersion=\"20170720\"><TableDataMap/>"
                + "<ReportWebAttr><FrozenColumnRow FrozenColumnRow=\"A3\"/></ReportWebAttr>"
                + "<Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"S\"><CellElementList/></Report></WorkBook>").getBytes("UTF-8")));
        assertEquals(ColumnRow.valueOf("A3"), book.getReport(0).getReportSettings().getWriteFrozenColumnRow());
    }

    @Test
    public void cacheKeepsTheTemplateUntilItsFileChanges() throws Exception {
        File file = new File(webInf, "reportlets/Cached.cpt");
        Files.copy(new File(webInf, "reportlets/GettingStarted.cpt").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ReportEntry entry = ReportCacheManager.getInstance().getReportEntry("Cached.cpt");
        TemplateWorkBook first = entry.getTemplateWorkBook();
        assertSame(first, entry.getTemplateWorkBook());
        // a sub report linking to the file
        WorkBook owner = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new SubReport(new LinkWorkBookTemplate("Cached.cpt"))));
        owner.addReport("sheet1", sheet);
        assertTrue(xmlOf((ResultSubReport) sheet(owner.execute(new HashMap(), ActorFactory.getActor("page"))).getCellValue(0, 0)).contains("Getting started"));

        Files.copy(new File(webInf, "reportlets/Formulas.cpt").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.setLastModified(file.lastModified() + 2000);
        TemplateWorkBook second = entry.getTemplateWorkBook();
        assertNotSame(first, second);
        assertEquals("REPORT", sheet(second.execute(new HashMap(), ActorFactory.getActor("page"))).getCellValue(1, 0));
        String sub = xmlOf((ResultSubReport) sheet(owner.execute(new HashMap(), ActorFactory.getActor("page"))).getCellValue(0, 0));
        assertTrue(sub, sub.contains("REPORT") && !sub.contains("Getting started"));
    }

    @Test
    public void malformedTemplateGivesTheReadersError() throws Exception {
        File file = new File(webInf, "reportlets/Broken.cpt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\" name=\"s\"><CellElementList><C c=\"0\" r=\"0\">".getBytes("UTF-8"));
        out.close();
        try {
            TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "Broken.cpt");
            fail("a half-built book was read");
        } catch (SAXParseException e) {
            // the parser's own error
        }
        // as the server reads it: the reader's error, not an empty book
        try {
            execute("Broken.cpt", new HashMap());
            fail("a broken template was executed");
        } catch (IllegalStateException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SAXParseException);
        }
    }

    @Test
    public void licenceGatedPolySheetAndCustomGroupingAreRefused() throws Exception {
        TemplateWorkBook book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "Poly.cpt");
        try {
            book.execute(new HashMap(), ActorFactory.getActor("page"));
            fail("the poly sheet ran without the Poly licence");
        } catch (RegistEditionException e) {
            // refused
        }
        // custom grouping is behind the AdvancedFormula licence
        WorkBook grouped = (WorkBook) TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), "GroupedSales.cpt");
        ((DSColumn) grouped.getTemplateElementCaseReport(0).getTemplateCellElement(0, 1).getValue()).setGrouper(new CustomGrouper());
        try {
            grouped.execute(new HashMap(), ActorFactory.getActor("page"));
            fail("custom grouping ran without the AdvancedFormula licence");
        } catch (RegistEditionException e) {
            // refused
        }
        // behind the check: the sheet's blocks run in sequence into one result sheet
        PolyWorkSheet poly = (PolyWorkSheet) book.getTemplateReport(0);
        ResultReport result = new BlockSequenceExecutor(poly, Collections.singletonMap("year", "2024")).execute(ActorFactory.getActor("page"));
        ElementCase all = (ElementCase) result;
        // the block stands off the top left corner: its cells start after the empty first row and column
        assertEquals("[Region, East, West, North, South]", column(all, 1, 1).toString());
        assertNull(all.getCellValue(0, 0));
        // the chart block's painter (of the plain chart stand-in in stubs/): named after its sheet
        // and block, its formula computed over the book's data with the parameters
        PlainChartPainter chart = (PlainChartPainter) ((FloatElement) all.floatIterator().next()).getValue();
        assertEquals("sheet1chart1", chart.getID());
        assertEquals("95.00,150.00,80.00,275.00,198.75,88.50", String.valueOf(chart.getValues()));
    }
}
