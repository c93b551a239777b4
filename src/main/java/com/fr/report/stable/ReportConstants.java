package com.fr.report.stable;

import com.fr.base.PaperSize;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * Constants of the report model.
 */
public class ReportConstants {

    /**
     * The predefined paper sizes, by name.
     */
    public static final Object[][] PaperSizeNameSizeArray = {
            {"A3", paper(297, 420)},
            {"A4", paper(210, 297)},
            {"A5", paper(148, 210)},
            {"B4", paper(250, 353)},
            {"B5", paper(176, 250)},
            {"LETTER", paperInch(8.5, 11)},
            {"LEGAL", paperInch(8.5, 14)},
    };

    private ReportConstants() {
    }

    private static PaperSize paper(int widthMM, int heightMM) {
        // Sizes are in FU. For example, A4 is 210 × FU_PER_MM wide and 297 × FU_PER_MM high.
        return new PaperSize(FU.getInstance(widthMM * UNIT.FU_PER_MM), FU.getInstance(heightMM * UNIT.FU_PER_MM));
    }

    private static PaperSize paperInch(double widthInch, double heightInch) {
        // The long cast truncates to whole FU, so 8.5 inches becomes (long) (8.5 × FU_PER_INCH).
        return new PaperSize(FU.getInstance((long) (widthInch * UNIT.FU_PER_INCH)),
                FU.getInstance((long) (heightInch * UNIT.FU_PER_INCH)));
    }
}
