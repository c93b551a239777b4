package com.fr.base;

/**
 * Checks of the Excel library (Apache POI) the imports and exports need.
 */
public class ExcelUtils {

    private static final String POI_CLASS = "org.apache.poi.ss.usermodel.Workbook";
    private static final String POI_OOXML_CLASS = "org.apache.poi.xssf.usermodel.XSSFWorkbook";

    private ExcelUtils() {
    }

    /**
     * Throws when the POI library with its xlsx part is not on the class path.
     */
    public static void checkThirdJarPOI() throws ClassNotFoundException {
        // Passing false only loads the classes and does not run their static initializers.
        Class.forName(POI_CLASS, false, ExcelUtils.class.getClassLoader());
        Class.forName(POI_OOXML_CLASS, false, ExcelUtils.class.getClassLoader());
    }

    /**
     * Whether the POI library with its xlsx part is on the class path.
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            checkThirdJarPOI();
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }
}
