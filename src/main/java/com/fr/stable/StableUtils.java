package com.fr.stable;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helpers on files, numbers, texts and objects.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * The path of the current environment (the folder that holds reportlets, resources, ...).
     */
    public static String getEnvPath() {
        Env env = FRContext.getCurrentEnv();
        // Null when no environment is set, so callers must handle a null path.
        return env == null ? null : env.getPath();
    }

    /**
     * Joins path parts with "/", without doubled separators; the first part keeps its start.
     */
    public static String pathJoin(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; parts != null && i < parts.length; i++) {
            String part = parts[i];
            // Null and empty parts add nothing, not even a separator: {"a", null, "b"} gives
            // "a/b".
            if (part == null || part.length() == 0) {
                continue;
            }
            // Backslashes become slashes first, so the separator checks below also see Windows
            // paths.
            part = part.replace('\\', '/');
            if (sb.length() == 0) {
                sb.append(part);
            } else {
                boolean endSlash = sb.charAt(sb.length() - 1) == '/';
                boolean startSlash = part.startsWith("/");
                // Exactly one slash is kept between parts: "a/" and "/b" give "a/b", and "a" and
                // "b" give "a/b".
                if (endSlash && startSlash) {
                    sb.append(part.substring(1));
                } else if (endSlash || startSlash) {
                    sb.append(part);
                } else {
                    sb.append('/').append(part);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Makes the folder and its parents; true when the folder is there afterwards.
     */
    public static boolean mkdirs(File dir) {
        // isDirectory is asked again after a failed mkdirs because another thread or process may
        // have made the folder in between.
        return dir != null && (dir.isDirectory() || dir.mkdirs() || dir.isDirectory());
    }

    /**
     * Deletes a file, or a folder with all it holds; true when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be listed; then only deleting the folder
            // itself is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    // The children's results are not checked; the exists test at the end tells
                    // whether anything was left.
                    deleteFile(children[i]);
                }
            }
        }
        // A file removed by someone else in the meantime still counts as deleted.
        return file.delete() || !file.exists();
    }

    /**
     * Makes the file (and its folders) if it is not there; true when the file is there afterwards.
     */
    public static boolean makesureFileExist(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // A folder of that name gives false and is not replaced.
            return file.isFile();
        }
        // getAbsoluteFile gives a relative name like "a.txt" a parent folder to make.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !mkdirs(parent)) {
            return false;
        }
        try {
            // createNewFile returns false when the file appeared in between; isFile still reports
            // it there.
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole stream as text in the charset, and closes it.
     */
    public static String inputStream2String(InputStream in, String charset) throws IOException {
        if (in == null) {
            // A null stream gives the empty text, not null.
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // A null charset means UTF-8. An unknown charset name throws only after the whole
            // stream is read.
            return new String(out.toByteArray(), charset == null ? "UTF-8" : charset);
        } finally {
            // Closed on success and on failure, so the caller must not use the stream afterwards.
            in.close();
        }
    }

    /**
     * Whether the server runs in debug mode (system property "debug" set to true).
     */
    public static boolean isDebug() {
        return Boolean.getBoolean("debug");
    }

    /**
     * Whether the text is a formula: it starts with "=".
     */
    public static boolean canBeFormula(String content) {
        // Leading white space is ignored, so " =A1" counts as a formula.
        return content != null && content.trim().startsWith("=");
    }

    /**
     * Whether the whole text is a number (like 12, -3.5, 1e3).
     */
    public static boolean isNumber(String str) {
        return string2Number(str) != null;
    }

    /**
     * The number the text holds: an Integer or a Long for whole numbers (a BigDecimal past long),
     * a Double for the rest; null when the text is no number.
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        // Checked here first so texts Java would also parse, like "NaN", "Infinity" or "1d", are
        // refused.
        if (s.length() == 0 || !isNumberText(s)) {
            return null;
        }
        try {
            // No point and no exponent means a whole number. It goes through BigDecimal so long
            // overflow is seen: "12" gives Integer 12, "3000000000" a Long, and
            // "9223372036854775808" stays a BigDecimal.
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                BigDecimal big = new BigDecimal(s);
                if (big.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || big.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
                    return big;
                }
                long l = big.longValue();
                return l == (int) l ? (Number) Integer.valueOf((int) l) : (Number) Long.valueOf(l);
            }
            // An exponent always gives a Double, even for whole values: "1e3" gives 1000.0.
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Optional sign, digits with an optional point and fraction (at least one digit in all), then
     * an optional exponent with at least one digit. Nothing may follow, so "1." and ".5" pass,
     * while "-", ".", "1e" and "1e+" fail. The text must be non-empty.
     */
    private static boolean isNumberText(String s) {
        int i = 0;
        int len = s.length();
        if (s.charAt(0) == '+' || s.charAt(0) == '-') {
            i++;
        }
        boolean digits = false;
        while (i < len && Character.isDigit(s.charAt(i))) {
            i++;
            digits = true;
        }
        if (i < len && s.charAt(i) == '.') {
            i++;
            while (i < len && Character.isDigit(s.charAt(i))) {
                i++;
                digits = true;
            }
        }
        if (!digits) {
            return false;
        }
        if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < len && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
                i++;
            }
            int start = i;
            while (i < len && Character.isDigit(s.charAt(i))) {
                i++;
            }
            if (i == start) {
                return false;
            }
        }
        return i == len;
    }

    /**
     * The plain text of a number, without exponent and trailing zeros. With toExcelPrecision the
     * number is first rounded to 15 significant digits, as spreadsheets keep them (so
     * 0.30000000000000004 becomes 0.3).
     */
    public static String convertNumberStringToString(Number number, boolean toExcelPrecision) {
        if (number == null) {
            return "";
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            // NaN and the infinities have no BigDecimal form, so their own text ("NaN",
            // "Infinity") is given.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return number.toString();
            }
        }
        // Going through toString keeps a Double's short text, so 0.1 stays 0.1 and not its exact
        // binary value.
        BigDecimal big = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        if (toExcelPrecision) {
            // The 15 digits are rounded half up: 0.30000000000000004 becomes 0.300000000000000,
            // then "0.3" once the zeros are stripped.
            big = big.round(new MathContext(15));
        }
        big = big.stripTrailingZeros();
        // Any zero gives "0", whatever its scale.
        if (big.signum() == 0) {
            return "0";
        }
        // toPlainString never uses an exponent: 1000 strips to 1E+3 but is printed as "1000".
        return big.toPlainString();
    }

    /**
     * The elements of the collection joined by the separator.
     */
    public static String join(Collection collection, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null collection gives the empty text. A null element is written as "null".
        if (collection != null) {
            for (Iterator it = collection.iterator(); it.hasNext(); ) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(it.next());
            }
        }
        return sb.toString();
    }

    /**
     * A new object of the class, made by its constructor without arguments; null when that fails.
     */
    public static Object construct(Class clazz) {
        try {
            // Needs an accessible constructor without arguments. Any failure, a null class
            // included, is logged and gives null.
            return clazz.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The shared object of the class: what its static getProviderInstance() or getInstance()
     * gives, or a new object when it has neither.
     */
    public static Object getInstance(Class clazz) {
        // getProviderInstance is tried before getInstance.
        String[] names = {"getProviderInstance", "getInstance"};
        for (int i = 0; i < names.length; i++) {
            try {
                // getMethod finds only public methods, inherited ones included. A method of that
                // name that is not static is passed over.
                Method method = clazz.getMethod(names[i]);
                if (Modifier.isStatic(method.getModifiers())) {
                    return method.invoke(null);
                }
            } catch (NoSuchMethodException e) {
                // not this one: try the next way
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
        return construct(clazz);
    }

    /**
     * A copy of the value: arrays are copied element by element, cloneable objects cloned, the
     * rest (texts, numbers, ...) given back as they are.
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        if (obj.getClass().isArray()) {
            int len = Array.getLength(obj);
            // The copy keeps the component type, so a String[] stays a String[].
            Object copy = Array.newInstance(obj.getClass().getComponentType(), len);
            for (int i = 0; i < len; i++) {
                // Primitive elements are copied as values, others cloned one by one, so nested
                // arrays are copied deep.
                Array.set(copy, i, obj.getClass().getComponentType().isPrimitive() ? Array.get(obj, i) : cloneObject(Array.get(obj, i)));
            }
            return copy;
        }
        if (obj instanceof FCloneable) {
            return ((FCloneable) obj).clone();
        }
        if (obj instanceof Cloneable) {
            try {
                // getMethod finds only a public clone. A Cloneable class that keeps Object's
                // protected clone is given back itself, uncopied.
                Method method = obj.getClass().getMethod("clone");
                return method.invoke(obj);
            } catch (NoSuchMethodException e) {
                return obj;
            } catch (Exception e) {
                // An exception thrown inside clone comes out with only its message kept.
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return obj;
    }
}
