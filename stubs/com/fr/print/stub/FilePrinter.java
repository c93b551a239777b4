// Stand-in: a printer is a device that is not rebuilt; this plain print service only lets print
// jobs run and keeps what they print as image files (see README, "Printing").
package com.fr.print.stub;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;

/**
 * The printer "File Printer" of this machine (registered for javax.print in
 * META-INF/services/javax.print.PrintServiceLookup): each job it is sent makes a folder job1,
 * job2, ... under the folder of the system property fr.printer.dir (default: the folder
 * fr-file-printer of java.io.tmpdir), which holds each printed page as a PNG file (1.png, 2.png,
 * ...) at 72 pixels an inch.
 */
public class FilePrinter implements PrintService {

    public static final String NAME = "File Printer";

    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};

    /**
     * The folder the jobs are kept in.
     */
    public static File folder() {
        return new File(System.getProperty("fr.printer.dir", new File(System.getProperty("java.io.tmpdir"), "fr-file-printer").getPath()));
    }

    public String getName() {
        return NAME;
    }

    public DocPrintJob createPrintJob() {
        return new Job();
    }

    public PrintServiceAttributeSet getAttributes() {
        return new HashPrintServiceAttributeSet(new PrinterName(NAME, null));
    }

    public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
        return category == PrinterName.class ? category.cast(new PrinterName(NAME, null)) : null;
    }

    public DocFlavor[] getSupportedDocFlavors() {
        return FLAVORS.clone();
    }

    public boolean isDocFlavorSupported(DocFlavor flavor) {
        return FLAVORS[0].equals(flavor) || FLAVORS[1].equals(flavor);
    }

    public Class<?>[] getSupportedAttributeCategories() {
        return new Class<?>[0];
    }

    public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
        return false;
    }

    public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
        return null;
    }

    public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
        return null;
    }

    public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
        return false;
    }

    public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
        return attributes;
    }

    public ServiceUIFactory getServiceUIFactory() {
        return null;
    }

    /**
     * Service listeners are dropped, so no change of the printer's state is ever reported.
     */
    public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
    }

    public boolean equals(Object o) {
        return o instanceof FilePrinter;
    }

    public int hashCode() {
        return NAME.hashCode();
    }

    public String toString() {
        return NAME;
    }

    /**
     * A job: prints the pages of a pageable (or a printable) one after another into PNG files.
     */
    private class Job implements DocPrintJob {

        public PrintService getPrintService() {
            return FilePrinter.this;
        }

        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        /**
         * The request attributes are never read, so copies, page ranges or orientation asked for
         * do not change the pages written.
         */
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            try {
                Object data = doc.getPrintData();
                Pageable pageable = data instanceof Pageable ? (Pageable) data : null;
                File dir = newJobFolder();
                int count = pageable == null ? Pageable.UNKNOWN_NUMBER_OF_PAGES : pageable.getNumberOfPages();
                for (int i = 0; count == Pageable.UNKNOWN_NUMBER_OF_PAGES || i < count; i++) {
                    PageFormat format = pageable == null ? new PageFormat() : pageable.getPageFormat(i);
                    Printable printable = pageable == null ? (Printable) data : pageable.getPrintable(i);
                    BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth()), (int) Math.ceil(format.getHeight()), BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = image.createGraphics();
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, image.getWidth(), image.getHeight());
                    g.setColor(Color.BLACK);
                    int result = printable.print(g, format, i);
                    g.dispose();
                    if (result == Printable.NO_SUCH_PAGE) {
                        break;
                    }
                    ImageIO.write(image, "png", new File(dir, (i + 1) + ".png"));
                }
            } catch (IOException e) {
                throw new PrintException(e);
            } catch (PrinterException e) {
                throw new PrintException(e);
            }
        }

        private File newJobFolder() throws IOException {
            synchronized (FilePrinter.class) {
                File root = folder();
                int n = 1;
                while (new File(root, "job" + n).exists()) {
                    n++;
                }
                File dir = new File(root, "job" + n);
                if (!dir.mkdirs()) {
                    throw new IOException("Cannot make " + dir);
                }
                return dir;
            }
        }

        /**
         * Job listeners are dropped and never told that a job finished or failed, unlike the print
         * services of the Java runtime, which send these events.
         */
        public void addPrintJobListener(PrintJobListener listener) {
        }

        public void removePrintJobListener(PrintJobListener listener) {
        }

        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }
    }

    /**
     * Finds the file printer for javax.print (and so for java.awt.print.PrinterJob).
     */
    public static class Lookup extends PrintServiceLookup {

        private final PrintService printer = new FilePrinter();

        public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
            boolean fits = (flavor == null || printer.isDocFlavorSupported(flavor))
                    && (attributes == null || attributes.isEmpty());
            return fits ? new PrintService[]{printer} : new PrintService[0];
        }

        public PrintService[] getPrintServices() {
            return new PrintService[]{printer};
        }

        public javax.print.MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
            return new javax.print.MultiDocPrintService[0];
        }

        public PrintService getDefaultPrintService() {
            return printer;
        }
    }
}
