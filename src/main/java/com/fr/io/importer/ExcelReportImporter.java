package com.fr.io.importer;

import com.fr.base.Style;
import com.fr.base.TextFormat;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * 导入Excel时把Excel的格式, 对齐和边框转成报表样式的公共方法.
 */
public class ExcelReportImporter {

    /**
     * Excel默认的列宽, 8个字符, 单位1/256字符
     */
    public static final int DEFAULT_EXCEL_CELL_WIDTH = 2048;

    /**
     * This class has only static helpers.
     */
    private ExcelReportImporter() {
    }

    /**
     * Excel的格式代码转成样式的格式
     *
     * @param formatString Excel的格式代码, General时不设格式
     * @param style        原样式
     * @return 带上格式的样式, 格式无法转换时为原样式
     */
    public static Style format(String formatString, Style style) {
        Format format = toFormat(formatString);
        // For General or an unconvertible code, the same style object is returned.
        return format == null ? style : style.deriveFormat(format);
    }

    private static Format toFormat(String formatString) {
        if (formatString == null || formatString.length() == 0 || "General".equalsIgnoreCase(formatString)) {
            return null;
        }
        // @ is Excel's text format.
        if ("@".equals(formatString)) {
            return TextFormat.getInstance();
        }
        // 只用正数的那一节, 去掉颜色和区域等方括号中的代码
        String section = firstSection(formatString).replaceAll("\\[[^\\]]*\\]", "");
        try {
            // The POI check sees the whole code, while looksLikeDate sees only the cleaned first
            // section.
            if (DateUtil.isADateFormat(-1, formatString) || looksLikeDate(section)) {
                return new SimpleDateFormat(toJavaDatePattern(section));
            }
            return new DecimalFormat(toJavaNumberPattern(section));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 去掉文字后有年月日时分秒或星期(aaa), 且没有数字占位符(秒的小数除外)的是日期格式
     */
    private static boolean looksLikeDate(String section) {
        // Quoted text and escaped characters are removed first, so the letters in them do not
        // count.
        String code = section.replaceAll("\"[^\"]*\"", "").replaceAll("\\\\.", "").toLowerCase();
        // A 0 is allowed alongside s for fractional seconds, as in ss.00.
        if (code.indexOf('#') >= 0 || code.indexOf('?') >= 0 || (code.indexOf('0') >= 0 && code.indexOf('s') < 0)) {
            return false;
        }
        return code.matches(".*[ymdhs].*") || code.contains("aaa");
    }

    private static String firstSection(String formatString) {
        boolean quoted = false;
        for (int i = 0; i < formatString.length(); i++) {
            char c = formatString.charAt(i);
            // Semicolons inside quotes or after a backslash do not split sections, so "0;-0" gives
            // "0".
            if (c == '"') {
                quoted = !quoted;
            } else if (c == '\\') {
                i++;
            } else if (c == ';' && !quoted) {
                return formatString.substring(0, i);
            }
        }
        return formatString;
    }

    private static String quote(String literal) {
        // Single quotes are doubled as Java patterns require, so it's becomes 'it''s'.
        return "'" + literal.replace("'", "''") + "'";
    }

    /**
     * Excel的日期代码转成java的: m在小时之后或秒之前是分钟, 否则是月; 有AM/PM时用12小时制.
     */
    private static String toJavaDatePattern(String code) {
        String upper = code.toUpperCase();
        // This is decided for the whole code, so hours written before the marker still become h.
        boolean twelveHours = upper.contains("AM/PM") || upper.contains("A/P");
        StringBuilder sb = new StringBuilder();
        char lastDateLetter = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                end = end < 0 ? code.length() : end;
                // An unclosed quote takes the rest of the code.
                sb.append(quote(code.substring(i + 1, end)));
                i = end;
                continue;
            }
            if (c == '\\' && i + 1 < code.length()) {
                sb.append(quote(String.valueOf(code.charAt(++i))));
                continue;
            }
            if (code.regionMatches(true, i, "AM/PM", 0, 5)) {
                sb.append('a');
                // This skips the rest of the marker, and the loop's i++ consumes its last
                // character.
                i += 4;
                continue;
            }
            if (code.regionMatches(true, i, "A/P", 0, 3)) {
                sb.append('a');
                i += 2;
                continue;
            }
            char lower = Character.toLowerCase(c);
            int n = 1;
            // This counts a run of one letter regardless of case, so "mmM" gives n = 3.
            while (i + n < code.length() && Character.toLowerCase(code.charAt(i + n)) == lower) {
                n++;
            }
            switch (lower) {
                case 'y':
                case 'e':
                    // e is treated as year. One or two letters give two digits, and anything
                    // longer gives four.
                    sb.append(n <= 2 && lower == 'y' ? "yy" : "yyyy");
                    break;
                case 'm':
                    // In h:mm and mm:ss the m is minutes, capped at two letters, while in m/d it
                    // is the month.
                    if (lastDateLetter == 'h' || nextDateLetter(code, i + n) == 's') {
                        sb.append(repeat('m', Math.min(n, 2)));
                    } else {
                        sb.append(repeat('M', n));
                    }
                    break;
                case 'd':
                    // ddd and dddd are weekday names, not day numbers.
                    sb.append(n >= 4 ? "EEEE" : n == 3 ? "EEE" : repeat('d', n));
                    break;
                case 'a':
                    // Any run of a becomes a weekday name, in full for four or more. AM/PM was
                    // already handled above.
                    sb.append(n >= 4 ? "EEEE" : "EEE");
                    break;
                case 'h':
                    sb.append(repeat(twelveHours ? 'h' : 'H', n));
                    break;
                case 's':
                    sb.append(repeat('s', n));
                    break;
                case '.':
                    // 秒后的.0, .00, .000是毫秒
                    if (lastDateLetter == 's' && i + 1 < code.length() && code.charAt(i + 1) == '0') {
                        int zeros = 0;
                        while (i + 1 + zeros < code.length() && code.charAt(i + 1 + zeros) == '0') {
                            zeros++;
                        }
                        // For example, ss.000 becomes ss.SSS.
                        sb.append('.').append(repeat('S', zeros));
                        i += zeros;
                        continue;
                    }
                    sb.append('.');
                    break;
                default:
                    // Other letters and single quotes become quoted literals, and other characters
                    // pass as is.
                    if (Character.isLetter(c) || c == '\'') {
                        sb.append(quote(code.substring(i, i + n)));
                    } else {
                        sb.append(code, i, i + n);
                    }
                    break;
            }
            // Only date letters update this, so in h:mm the colon does not hide the hour.
            if ("ymdhse".indexOf(lower) >= 0) {
                lastDateLetter = lower;
            }
            // This skips the rest of the run, and the loop adds one more.
            i += n - 1;
        }
        return sb.toString();
    }

    /**
     * This returns 0 when no date letter follows.
     */
    private static char nextDateLetter(String code, int from) {
        for (int i = from; i < code.length(); i++) {
            char c = Character.toLowerCase(code.charAt(i));
            if ("ymdhs".indexOf(c) >= 0) {
                return c;
            }
        }
        return 0;
    }

    private static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Excel的数字代码转成java的: 去掉对齐用的_x和填充用的*x, ?当作#, 文字加引号.
     */
    private static String toJavaNumberPattern(String code) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                end = end < 0 ? code.length() : end;
                sb.append(quote(code.substring(i + 1, end)));
                i = end;
            } else if (c == '\\' && i + 1 < code.length()) {
                sb.append(quote(String.valueOf(code.charAt(++i))));
            } else if (c == '_' || c == '*') {
                // The marker and the character after it are both dropped, so _) and *- vanish.
                i++;
            } else if (c == '?') {
                // ? becomes #, which gives no padding.
                sb.append('#');
            } else if (Character.isLetter(c) && c != 'E' || c == '\'') {
                sb.append(quote(String.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Excel的水平和垂直对齐设到样式上; 常规对齐不改样式的水平对齐.
     *
     * @param alignment         POI的水平对齐
     * @param verticalAlignment POI的垂直对齐
     */
    public static Style applyAlignStyle(short alignment, short verticalAlignment, Style style) {
        // General and any other alignment leave the style's horizontal alignment as it is.
        switch (alignment) {
            case CellStyle.ALIGN_LEFT:
                style = style.deriveHorizontalAlignment(Style.LEFT);
                break;
            case CellStyle.ALIGN_CENTER:
            case CellStyle.ALIGN_CENTER_SELECTION:
                style = style.deriveHorizontalAlignment(Style.CENTER);
                break;
            case CellStyle.ALIGN_RIGHT:
                style = style.deriveHorizontalAlignment(Style.RIGHT);
                break;
            case CellStyle.ALIGN_JUSTIFY:
            case CellStyle.ALIGN_FILL:
                style = style.deriveHorizontalAlignment(Style.DISTRIBUTED);
                break;
            default:
                break;
        }
        switch (verticalAlignment) {
            case CellStyle.VERTICAL_TOP:
                return style.deriveVerticalAlignment(Style.TOP);
            case CellStyle.VERTICAL_BOTTOM:
                return style.deriveVerticalAlignment(Style.BOTTOM);
            // Any vertical alignment other than top or bottom becomes center, so it is always set.
            default:
                return style.deriveVerticalAlignment(Style.CENTER);
        }
    }

    /**
     * POI的边框转成报表的线型: 两者只在点线和细线上不同
     *
     * @param border POI的边框
     * @return 报表的线型
     */
    public static int getBorderStyle(short border) {
        switch (border) {
            case CellStyle.BORDER_DOTTED:
                return Style.LINE_DOT;
            case CellStyle.BORDER_HAIR:
                return Style.LINE_HAIR;
            default:
                // Other codes pass through as the same number, and codes outside 0 to
                // LINE_SLANTED_DASH_DOT become none.
                return border < 0 || border > Style.LINE_SLANTED_DASH_DOT ? Style.LINE_NONE : border;
        }
    }
}
