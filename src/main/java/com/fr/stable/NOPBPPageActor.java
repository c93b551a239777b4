package com.fr.stable;

import com.fr.base.PaperSize;
import com.fr.form.ui.Widget;
import com.fr.general.Inter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.INCH;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the result without page breaks ("nopage", asked by __bypagesize__=false): each sheet is
 * one page, as tall and wide as it needs.
 */
public class NOPBPPageActor extends PageActor {

    /**
     * The side of the paper of a sheet without page breaks.
     */
    private static final float UNLIMITED_INCHES = 20000f;

    public String description() {
        return Inter.getLocText("FR-Engine_No_Page_Break_Preview");
    }

    /**
     * No page buttons: there is one page a sheet.
     */
    protected Widget[] defaultToolBarWidgets() {
        // No page buttons: each sheet is one page.
        return new Widget[0];
    }

    /**
     * Always false: there are no page breaks to page through.
     */
    public boolean isPageByPage(HttpServletRequest req) {
        return false;
    }

    /**
     * The pages of the book on papers large enough for a whole sheet (the margins of the sheets
     * are kept).
     */
    public PageSetChainProvider getPageSet(ResultWorkBook book) {
        // One setting per sheet, in sheet order.
        List settings = ReportUtils.getPaperSettingListFromWorkBook(book);
        List unlimited = new ArrayList(settings.size());
        for (int i = 0; i < settings.size(); i++) {
            PaperSettingProvider ps = (PaperSettingProvider) settings.get(i);
            if (ps != null) {
                try {
                    // Cloned, so the settings of the book keep their size; only the copy is
                    // enlarged.
                    ps = (PaperSettingProvider) ps.clone();
                } catch (CloneNotSupportedException e) {
                    // Rethrown unchecked, since getPageSet declares no exception.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                // Only the paper size changes; the margins of the copy stay as they were.
                ps.setPaperSize(new PaperSize(new INCH(UNLIMITED_INCHES), new INCH(UNLIMITED_INCHES)));
            }
            // A null setting is kept, so every position still lines up with its sheet.
            unlimited.add(ps);
        }
        return book.generateReportPageSet(unlimited);
    }
}
