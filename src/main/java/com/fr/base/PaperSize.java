package com.fr.base;

import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Objects;

/**
 * The width and height of a paper (portrait).
 */
public class PaperSize implements Serializable, Cloneable {

    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(new INCH(8.5f), new INCH(11f));
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(new INCH(5.5f), new INCH(8.5f));
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(new INCH(8.5f), new INCH(14f));
    /**
     * Ledger is tabloid turned: wider than high.
     */
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(new INCH(17f), new INCH(11f));
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(new INCH(11f), new INCH(17f));
    /**
     * Same dimensions as letter.
     */
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(new INCH(8.5f), new INCH(11f));
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(new MM(297f), new MM(420f));
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new MM(210f), new MM(297f));
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(new MM(148f), new MM(210f));
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(new MM(105f), new MM(148f));
    public static final PaperSize PAPERSIZE_B4 = new PaperSize(new MM(250f), new MM(353f));
    public static final PaperSize PAPERSIZE_B5_JIS = new PaperSize(new MM(182f), new MM(257f));

    private UNIT width;
    private UNIT height;

    /**
     * An A4 paper.
     */
    public PaperSize() {
        // A new instance rather than PAPERSIZE_A4, so setting its width or height leaves the
        // shared constant unchanged.
        this(new MM(210f), new MM(297f));
    }

    /**
     * No null check: width and height may be null, which equals, hashCode and toString allow for.
     */
    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    /**
     * Shallow copy: the clone shares the UNIT objects with this paper size.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof PaperSize)) {
            return false;
        }
        PaperSize p = (PaperSize) o;
        return Objects.equals(width, p.width) && Objects.equals(height, p.height);
    }

    public int hashCode() {
        return (width == null ? 0 : width.hashCode()) * 31 + (height == null ? 0 : height.hashCode());
    }

    public String toString() {
        return "PaperSize[width=" + width + ",height=" + height + "]";
    }
}
