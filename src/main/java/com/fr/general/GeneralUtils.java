package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * General helpers: texts of values, classes, printers, build number.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * The text of a value: the empty text for null, whole doubles without ".0", big decimals
     * without exponent, dates as yyyy-MM-dd (with HH:mm:ss when they have a time of day), times
     * as HH:mm:ss.
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // Whole values below 1e15 print as a long: 3.0 gives "3" and -0.0 gives "0". A float
            // is widened first, so 2.5f gives "2.5". NaN, infinities and values of 1e15 or more
            // keep toString, so 1e15 gives "1.0E15".
            if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return obj.toString();
        }
        if (obj instanceof BigDecimal) {
            // A BigDecimal prints without exponent: 1E+3 gives "1000".
            return ((BigDecimal) obj).toPlainString();
        }
        // This must come before the Date check. java.sql.Time is a Date and would otherwise get a
        // day part.
        if (obj instanceof java.sql.Time) {
            return new SimpleDateFormat("HH:mm:ss").format((Date) obj);
        }
        if (obj instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) obj);
            // A value at exactly midnight in the default time zone prints as a day only, even when
            // it was meant as a timestamp.
            boolean dateOnly = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                    && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(dateOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) obj);
        }
        return obj.toString();
    }

    /**
     * Loads a class by name, with the class loader of this program first.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        try {
            // The class is initialized. If the context loader also fails, its exception is the one
            // thrown.
            return Class.forName(className, true, GeneralUtils.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                throw e;
            }
            return Class.forName(className, true, loader);
        }
    }

    /**
     * The names of the printers of the system.
     */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        // With no printers the array is empty.
        String[] names = new String[services == null ? 0 : services.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * The entries of a JSON object text as a map of plain values; empty for an empty or
     * unreadable text.
     */
    public static Map jsonString2Map(String json) {
        // A blank text and an unreadable text both give an empty map. Callers cannot tell the two
        // apart; only the unreadable one is logged.
        if (StringUtils.isBlank(json)) {
            return new HashMap();
        }
        try {
            return new JSONObject(json).toMap();
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return new HashMap();
        }
    }

    /**
     * The build number: the first line of the build file of the current environment (looked up
     * on the class path, then in the environment folder); the product version when there is none.
     */
    public static String readBuildNO() {
        Env env = FRContext.getCurrentEnv();
        String buildFile = env == null ? null : env.getBuildFilePath();
        if (StringUtils.isNotEmpty(buildFile)) {
            // The class path is tried first. The environment folder is used only when the file is
            // not found there.
            InputStream in = GeneralUtils.class.getClassLoader().getResourceAsStream(buildFile);
            try {
                // env is not null here, since buildFile can only be non-empty when env is set.
                if (in == null && env.getPath() != null) {
                    File file = new File(env.getPath(), buildFile);
                    if (file.isFile()) {
                        in = new FileInputStream(file);
                    }
                }
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    try {
                        String line = reader.readLine();
                        if (StringUtils.isNotBlank(line)) {
                            // Only the first line is read, trimmed. A blank first line falls back
                            // to ProductConstants.VERSION, as does an IOException.
                            return line.trim();
                        }
                    } finally {
                        // Closing the reader also closes the underlying stream, whether it came
                        // from the class path or a file.
                        reader.close();
                    }
                }
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return ProductConstants.VERSION;
    }
}
