/*
 * Static helpers for exporting reports and preparing the download response. One group drives the
 * POI wrapper objects. It names the newly added sheet, maps paper size, orientation and margins
 * into print setup, turns the template's header and footer element lists into formatted section
 * strings, and adds a rendered image as a PNG picture. Another group converts cell values before
 * they are written. The set-Content methods fill in the content type, an extension header and a
 * Content-disposition filename. No state is shared between calls.
 */
package com.fr.web.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.headerfooter.DateHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.NewLineHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.base.headerfooter.TextHFElement;
import com.fr.base.headerfooter.TimeHFElement;
import com.fr.base.types.StringNumberType;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.IOUtils;
import com.fr.io.exporter.poi.wrapper.POIClientAnchorAction;
import com.fr.io.exporter.poi.wrapper.POIHeaderFooterAction;
import com.fr.io.exporter.poi.wrapper.POIPatriarchAction;
import com.fr.io.exporter.poi.wrapper.POIPrintSetupAction;
import com.fr.io.exporter.poi.wrapper.POISheetAction;
import com.fr.io.exporter.poi.wrapper.POIWorkbookAction;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFFooter;
import org.apache.poi.hssf.usermodel.HSSFHeader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class ExportUtils {
    private ExportUtils() {
    }

    /**
     * Nothing happens when id is null. Otherwise the anchor type is set before the picture is
     * created, and the image reaches the workbook through loadPicture. An IOException while
     * encoding is logged with its message only, so that picture is left out and the export
     * continues.
     */
    public static void dealWithBufferImage(Object id, POIClientAnchorAction anchor, POIPatriarchAction patriarch,
                                           BufferedImage buffImg, POIWorkbookAction wb) {
        if (id != null) {
            anchor.setAnchorType(2);
            try {
                patriarch.createPicture(anchor, loadPicture(buffImg, wb));
            } catch (IOException ex) {
                FRContext.getLogger().error(ex.getMessage());
            }
        }
    }

    /**
     * 设置Excel的SheetName.参考POI工程原生的Sheet create and delete.
     *
     * @param wb   Workbook
     * @param name SheetName
     */
    public static void setSheetName(POIWorkbookAction wb, String name) {
        String sheetName = name;
        // A null or empty name leaves the sheet with the name it already has.
        if (StringUtils.isEmpty(sheetName)) {
            return;
        }
        // Long names are cut to their first 30 characters; a 45-character title keeps characters 0
        // to 29.
        if (sheetName.length() > 30) {
            sheetName = sheetName.substring(0, 30);
        }

        // On a clash the requested name is dropped, not suffixed: Sheet1, Sheet2 and so on are
        // tried in turn until one is free. If Sales and Sheet1 exist, a second Sales becomes
        // Sheet2.
        int count = 1;
        while (wb.getSheet(sheetName) != null) {
            sheetName = "Sheet" + count;
            count++;
        }

        // Renames the last sheet, so this must be called right after that sheet is created and
        // before another is added.
        wb.setSheetName(wb.getNumberOfSheets() - 1, sheetName);
    }

    /**
     * Each listed PaperSize maps to a fixed short code; any size not listed gets the same code as
     * A4.
     */
    public static void dealWithPrintSetUp(POIPrintSetupAction poiPrintSetup, PaperSize paperSize,
                                          int orientation, ReportSettingsProvider reportSet) {
        if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A4)) {
            poiPrintSetup.setPaperSize((short) 9);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LETTER)) {
            poiPrintSetup.setPaperSize((short) 1);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_HALFLETTER)) {
            poiPrintSetup.setPaperSize((short) 2);
            // TABLOID = 11X17SIZE = 29.69*42.0 厘米
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_TABLOID)) {
            poiPrintSetup.setPaperSize((short) 3);
            // 用在Excel中的LEDGER对应的int=4
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEDGER)) {
            poiPrintSetup.setPaperSize((short) 4);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_LEGAL)) {
            poiPrintSetup.setPaperSize((short) 5);
            // A3大小的设置对应于int=8
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A3)) {
            poiPrintSetup.setPaperSize((short) 8);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A5)) {
            poiPrintSetup.setPaperSize((short) 11);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_A6)) {
            poiPrintSetup.setPaperSize((short) 70);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B4)) {
            poiPrintSetup.setPaperSize((short) 12);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_B5_JIS)) {
            poiPrintSetup.setPaperSize((short) 13);
        } else if (ComparatorUtils.equals(paperSize, PaperSize.PAPERSIZE_NOTE)) {
            poiPrintSetup.setPaperSize((short) 18);
        } else {
            // 对于设置的范围之外的，默认设置为A4
            poiPrintSetup.setPaperSize((short) 9);
        }
        // Only orientation 1 turns landscape on; any other value passes false.
        poiPrintSetup.setLandscape(orientation == 1);

        // Page order 1 selects left-to-right; any other value passes false. The report's header
        // and footer heights become the header and footer margins, converted with
        // toINCHValue4Scale3.
        poiPrintSetup.setLeftToRight(reportSet.getPageOrder() == 1);
        poiPrintSetup.setHeaderMargin(reportSet.getHeaderHeight().toINCHValue4Scale3());
        poiPrintSetup.setFooterMargin(reportSet.getFooterHeight().toINCHValue4Scale3());
    }

    public static void dealWithAlignAndMargin(POISheetAction poiSheet, ReportSettingsProvider reportSet,
                                              Margin margin) {
        // Only vertical centering is copied here; the four page margins follow, converted the same
        // way as the print-setup margins.
        poiSheet.setVerticallyCenter(reportSet.isVerticalCenterOnPage());

        // 2: 上, 0: 左, 3: 下, 1: 右
        poiSheet.setMargin((short) 2, margin.getTop().toINCHValue4Scale3());
        poiSheet.setMargin((short) 0, margin.getLeft().toINCHValue4Scale3());
        poiSheet.setMargin((short) 3, margin.getBottom().toINCHValue4Scale3());
        poiSheet.setMargin((short) 1, margin.getRight().toINCHValue4Scale3());
    }

    /**
     * 将模板里面的, 页首设置添加到页面设置上去.
     *
     * @param reportHF 模板的页眉对象
     * @param poiHF    sheet的页眉对象
     */
    public static void applyReportHFHeader(ReportHFProvider reportHF, POIHeaderFooterAction poiHF) {
        // Each of the three sections is built from its own element list with the header field
        // codes for date, time, page and page count; an empty list yields an empty section.
        poiHF.setLeft(createHFString(reportHF.getLeftList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(),
                HSSFHeader.numPages()));
        poiHF.setCenter(createHFString(reportHF.getCenterList(), HSSFHeader.date(), HSSFHeader.time(),
                HSSFHeader.page(), HSSFHeader.numPages()));
        poiHF.setRight(createHFString(reportHF.getRightList(), HSSFHeader.date(), HSSFHeader.time(), HSSFHeader.page(),
                HSSFHeader.numPages()));
    }
    /**
     * 将模板里面的, 页尾设置添加到页面设置上去.
     *
     * @param reportHF 模板的页尾对象
     * @param poiHF    sheet的页尾对象
     */
    public static void applyReportHFFooter(ReportHFProvider reportHF,
                                           POIHeaderFooterAction poiHF) {
        // Mirrors applyReportHFHeader, but passes the footer versions of the four field codes.
        poiHF.setLeft(createHFString(reportHF.getLeftList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));
        poiHF.setCenter(createHFString(reportHF.getCenterList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));
        poiHF.setRight(createHFString(reportHF.getRightList(),
                HSSFFooter.date(),
                HSSFFooter.time(),
                HSSFFooter.page(),
                HSSFFooter.numPages()));
    }

    /**
     * 页眉页脚对象转化为 String.
     *
     * @param list 页眉页脚的list
     * @return String 页眉页脚的String对象
     */
    @SuppressWarnings({"rawtypes", "null"})
    private static String createHFString(List list, String date, String time, String page, String numPages) {

        // Builds one section string by appending, for each element in list order, a font
        // directive, a size directive, a space and then the element's content.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < list.size(); i++) {

            HFElement e = (HFElement) list.get(i);

            // Only elements that are TextHFElement or extend it produce output; any other element
            // is skipped entirely, and the class checks below are reached only through this test.
            if (e instanceof TextHFElement) {
                FRFont font = ((TextHFElement) e).getFRFont();
                String style = "";

                // Style is matched exactly; any value other than these four leaves the style name
                // empty in the font directive.
                if (font.getStyle() == FRFont.PLAIN) {
                    style = "Plain";
                } else if (font.getStyle() == FRFont.BOLD) {
                    style = "Bold";
                } else if (font.getStyle() == FRFont.ITALIC) {
                    style = "Italic";
                } else if (font.getStyle() == (FRFont.BOLD | FRFont.ITALIC)) {
                    style = "Bold Italic";
                }

                // With a bold size-10 Arial font and text Total, this appends the font directive
                // for Arial and Bold, then the size directive for 10, a space, and Total.
                sb.append(HSSFHeader.font(font.getName(), style));
                sb.append(HSSFHeader.fontSize((short) (font.getSize())));
                sb.append(' ');

                // Exact class comparison, not instanceof: a subclass of DateHFElement matches none
                // of these and writes only the font prefix and space. Date, time and page elements
                // write the field codes passed in, not current values.
                if (ComparatorUtils.equals(e.getClass(), TextHFElement.class)) {
                    sb.append(((TextHFElement) e).getText());
                } else if (ComparatorUtils.equals(e.getClass(), DateHFElement.class)) {
                    sb.append(date);
                } else if (ComparatorUtils.equals(e.getClass(), TimeHFElement.class)) {
                    sb.append(time);
                } else if (ComparatorUtils.equals(e.getClass(), PageNumberHFElement.class)) {
                    sb.append(page);
                } else if (ComparatorUtils.equals(e.getClass(), NumberOfPageHFElement.class)) {
                    sb.append(numPages);
                } else if (ComparatorUtils.equals(e.getClass(), NewLineHFElement.class)) {
                    // avoid this class
                }
            }
        }

        return sb.toString();
    }

    /**
     * 替换换行统一替换成\n，Excel里就不会有问题
     * @param value      被替换的值
     * @return String 替换之后的值
     */
    public static String replaceNewLineChar(String value){
        //将数据库有些换行替换为\n
        if(value==null||value.length()<=0){
            // Null and empty strings are returned as they are.
            return value;
        }
        // Both replaceAll calls use the same regex, which matches a literal backslash followed by
        // n and replaces it with a real line break; the contains tests only decide whether
        // replaceAll runs. The two characters backslash and n stored in a database value thus
        // become a line break.
        if(value.contains("\\\\n")){
            value = value.replaceAll("\\\\n","\n");
        }
        if(value.contains("\\n")){
            value = value.replaceAll("\\\\n","\n");
        }
        // CRLF is replaced before lone CR; in the other order each CRLF would become two line
        // breaks. Text with CRLF between a and b and a lone CR between b and c ends with a single
        // LF in both places.
        if(value.contains("\r\n")){
            value = value.replaceAll("\r\n", "\n");
        }
        if(value.contains("\r")){
            value = value.replaceAll("\r", "\n");
        }
        return value;
    }

    /**
     * 获取图片的PictureData index.
     *
     * @param image        图片
     * @param workbook     Workbook
     * @return int         PictureData index, 图片固定为PNG
     * @throws IOException 写图片出错
     */
    public static int loadPicture(BufferedImage image, POIWorkbookAction workbook)
            throws IOException {
        // The image is encoded as PNG into memory and the bytes are added to the workbook. The
        // return value is the picture index from addPicture, which dealWithBufferImage passes to
        // createPicture. The finally block flushes and closes the buffer on both success and
        // failure.
        ByteArrayOutputStream imageByteOut = null;
        try {
            imageByteOut = new ByteArrayOutputStream();

            IOUtils.writeImage(image, "png", imageByteOut);

            // 6: PNG
            return workbook.addPicture(imageByteOut.toByteArray(), 6);
        } finally {
            if (imageByteOut!= null) {
                imageByteOut.flush();
                imageByteOut.close();
            }
        }
    }

    /**
     * Excel 是数值不能是string类 同理stringToNumber
     *
     * @param format format
     * @param o      value
     * @return 化了格式的对象 0 为 0
     */
    public static Object checkNumberFormat(Format format, Object o) {
        try {
            // Only a String paired with a NumberFormat is converted; any other format or value
            // type is returned as given.
            if (!(format instanceof NumberFormat)) {
                return o;
            }
            if (!(o instanceof String)) {
                //numberFormat类 但是 object不是字符串 则无需再判断
                return o;
            }
            // The parsed value replaces the string, so 12.5 under a NumberFormat becomes a Number.
            // A string that does not parse, such as abc, gives null and stays a string, and any
            // exception also returns the original value.
            Number number = StableUtils.string2Number((String) o);
            if (number == null) {
                return o;
            }
            return number;
        } catch (Exception ex) {
            return o;
        }
    }

    /**
     * OFFICE 2007 导出 使用
     *
     * @param format format
     * @param o      value
     * @return 化了格式的对象 0 为 0, 需要保留string格式的数据
     */
    public static Object checkExcel2007NumberFormat(Format format, Object o) {
        try {
            if (!(format instanceof NumberFormat)) {
                return o;
            }
            if (!(o instanceof String)) {
                //numberFormat类 但是 object不是字符串 则无需再判断
                return o;
            }
            // Unlike checkNumberFormat, a numeric string is wrapped in StringNumberType holding
            // the original text rather than being parsed; a non-numeric string is returned
            // unchanged.
            if (StableUtils.isNumber((String) o)) {
                return new StringNumberType((String)o);
            }
            return o;   // 非数字格式保留
        } catch (Exception ex) {
            return o;
        }
    }

    /**
     * With reportScreen the disposition type is anyword instead of attachment, with the same
     * filename. The name is concatenated as given, in this and each helper below.
     */
    public static void setPDFContent(HttpServletResponse res, String excelName, boolean reportScreen) {
        res.setContentType("application/pdf");
        res.setHeader("extension", "pdf");

        if (reportScreen) {
            res.setHeader("Content-disposition", "anyword; filename=" + excelName + "." + "pdf");
        } else {
            res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "pdf");
        }
    }

    /**
     * The xls and xlsx helpers send the same content type and differ only in the extension header
     * and the file suffix.
     */
    public static void setExcelContent(HttpServletResponse res, String excelName) {
        res.setContentType("application/x-excel");
        res.setHeader("extension", "xls");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "xls");
    }

    public static void setExcel2007Content(HttpServletResponse res, String excelName) {
        res.setContentType("application/x-excel");
        res.setHeader("extension", "xlsx");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "xlsx");
    }

    public static void setWordConetent(HttpServletResponse res, String excelName) {
        res.setContentType("application/msword");
        res.setHeader("extension", "doc");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "doc");
    }

    /**
     * When resetContentType is false, the content type set earlier is kept and only the extension
     * and disposition headers are written.
     */
    public static void setZipContext(HttpServletResponse res, String excelName, boolean resetContentType) {
        if (resetContentType) {
            res.setContentType("application/zip");
        }
        res.setHeader("extension", "zip");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "zip");
    }

    public static void setSVGContext(HttpServletResponse res, String excelName) {
        res.setContentType("image/svg+xml");
        res.setHeader("extension", "svg");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "svg");
    }

    /**
     * CSV, text, CPT and HTML downloads share the octet-stream type; only the extension header and
     * the suffix tell them apart.
     */
    public static void setCSVContext(HttpServletResponse res, String excelName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "csv");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "csv");
    }

    public static void setTextContext(HttpServletResponse res, String excelName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "txt");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "txt");
    }

    /**
     * imageType is used three times: png gives image/png, extension png and a filename ending
     * .png.
     */
    public static void setImageContext(HttpServletResponse res, String excelName, String imageType) {
        res.setContentType("image/" + imageType);
        res.setHeader("extension", imageType);
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + imageType);
    }

    public static void setCPTContext(HttpServletResponse res, String excelName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "cpt");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "cpt");
    }

    public static void setHTMLContext(HttpServletResponse res, String excelName) {
        res.setContentType("application/octet-stream");
        res.setHeader("extension", "html");
        res.setHeader("Content-disposition", "attachment; filename=" + excelName + "." + "html");
    }
}
