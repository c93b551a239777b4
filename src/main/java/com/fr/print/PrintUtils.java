package com.fr.print;

import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;

import javax.print.PrintService;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints page sets on the printers of this machine.
 */
public class PrintUtils {

    private PrintUtils() {
    }

    /**
     * Prints the pages, each scaled into the printable area of the paper.
     *
     * @param showDialog  whether the print dialog is shown first (a cancelled dialog prints nothing)
     * @param printerName the printer to use; null for the default printer
     * @throws PrinterException when the printer is not found or the job fails
     */
    public static void print(final PageSetProvider pageSet, boolean showDialog, String printerName) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The service is set before the dialog, so the dialog opens on that printer. An unknown
        // name throws here, before anything prints.
        job.setPrintService(findService(job, printerName));
        job.setPrintable(new Printable() {
            public int print(Graphics g, PageFormat format, int pageIndex) {
                // The job asks for zero-based pages until NO_SUCH_PAGE is returned.
                if (pageIndex >= pageSet.size()) {
                    return NO_SUCH_PAGE;
                }
                ReportPageProvider page = pageSet.getPage(pageIndex);
                Image image = page.toImage(true, true);
                // Fits the whole image into the imageable area, keeping its shape, drawn from the
                // area's corner. For example, an area of 468×648 and an image of 936×1000 give
                // min(0.5, 0.648) = 0.5, so the image is drawn 468×500.
                double scale = Math.min(format.getImageableWidth() / image.getWidth(null),
                        format.getImageableHeight() / image.getHeight(null));
                ((Graphics2D) g).translate(format.getImageableX(), format.getImageableY());
                g.drawImage(image, 0, 0, (int) (image.getWidth(null) * scale), (int) (image.getHeight(null) * scale), null);
                return PAGE_EXISTS;
            }
        });
        // Without a dialog it prints at once. A cancelled dialog gives false and nothing prints.
        if (!showDialog || job.printDialog()) {
            job.print();
        }
    }

    private static PrintService findService(PrinterJob job, String printerName) throws PrinterException {
        // null means the job's default service. With no default printer it throws.
        if (printerName == null) {
            PrintService service = job.getPrintService();
            if (service == null) {
                throw new PrinterException("No default printer");
            }
            return service;
        }
        PrintService[] services = PrinterJob.lookupPrintServices();
        for (int i = 0; i < services.length; i++) {
            // The name must match exactly.
            if (printerName.equals(services[i].getName())) {
                return services[i];
            }
        }
        throw new PrinterException("No printer named " + printerName);
    }
}
