package com.fr.print;

import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPage;
import com.fr.page.ReportPageProvider;
import com.fr.page.pageset.ArrayPageSet;
import com.fr.report.stable.ReportSettings;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

/**
 * The pages the print applet read from the server, as a page set to print. A page that does not
 * read its own paper setting is printed on the paper of the page before it.
 */
public class SinglePageSet extends ArrayPageSet {

    public SinglePageSet(BaseSinglePagePrintable[] printables) {
        super(pagesOf(printables), false);
    }

    private static ReportPageProvider[] pagesOf(BaseSinglePagePrintable[] printables) {
        // A null array gives an empty page set.
        int count = printables == null ? 0 : printables.length;
        ReportPageProvider[] pages = new ReportPageProvider[count];
        PaperSettingProvider paper = null;
        for (int i = 0; i < count; i++) {
            // The first page always takes its own paper. Later pages keep the previous paper
            // unless they read their own. For example, pages A (reads), B (does not), C (reads)
            // print on the papers of A, A and C.
            if (paper == null || printables[i].isReadreportsettings()) {
                paper = printables[i].getPaperSetting();
            }
            // Page numbers start at 1, and every page knows the total.
            pages[i] = new PrintablePage(printables[i], paper, i + 1, count);
        }
        return pages;
    }

    /**
     * A page made of one printable: painting the page prints the printable on a paper of the page's
     * size.
     */
    private static class PrintablePage extends ReportPage {

        private BaseSinglePagePrintable printable;

        PrintablePage(BaseSinglePagePrintable printable, PaperSettingProvider paper, int pageNumber, int total) {
            super(null, pageNumber, 0, 0, settingsOf(paper));
            this.printable = printable;
            setTotalPages(total);
        }

        private static ReportSettings settingsOf(PaperSettingProvider paper) {
            ReportSettings settings = new ReportSettings();
            // With no paper, the settings keep their own default paper.
            if (paper != null) {
                settings.setPaperSetting(paper);
            }
            return settings;
        }

        /**
         * The printable fills the whole paper, so the image is always of the paper.
         */
        public Image toImage(boolean withPaper, boolean transparent) {
            // withPaper is forced to true.
            return super.toImage(true, transparent);
        }

        public void paint(Graphics2D g, boolean withPaper) {
            double width = getWebPageWidth();
            double height = getWebPageHeight();
            Paper paper = new Paper();
            // The paper is the page size with no margin, so the printable draws on the whole page
            // from its corner.
            paper.setSize(width, height);
            paper.setImageableArea(0, 0, width, height);
            PageFormat format = new PageFormat();
            format.setPaper(paper);
            try {
                // Always page 0: each printable holds a single page.
                printable.print(g, format, 0);
            } catch (PrinterException e) {
                // paint cannot throw the checked PrinterException, so it is wrapped in an
                // unchecked one.
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
