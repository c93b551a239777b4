package com.fr.general;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared date formats and conversions of values to dates.
 */
public class DateUtils {

    /**
     * The date text of date editors: yyyy-MM-dd.
     */
    public static final SimpleDateFormat DATEFORMAT1 = new SharedDateFormat("yyyy-MM-dd");

    /**
     * The date format of exports: yyyy-MM-dd.
     */
    public static final SimpleDateFormat DATEFORMAT2 = new SharedDateFormat("yyyy-MM-dd");

    /**
     * The date and time format of exports: yyyy-MM-dd HH:mm:ss.
     */
    public static final SimpleDateFormat DATETIMEFORMAT2 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The time format: HH:mm:ss.
     */
    public static final SimpleDateFormat TIMEFORMAT = new SharedDateFormat("HH:mm:ss");

    /**
     * The patterns string2Date tries, in order.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd",
            "yyyy.MM.dd", "yyyy\u5e74MM\u6708dd\u65e5", "HH:mm:ss", "yyyyMMdd"
    };

    private DateUtils() {
    }

    /**
     * The date of a value: dates as they are, numbers as milliseconds, texts parsed by
     * string2Date. A value that is no date gives null when returnNull is true, else an
     * IllegalArgumentException.
     */
    public static Date object2Date(Object value, boolean returnNull) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            // A number counts milliseconds since 1970-01-01 UTC, so 0 is that instant.
            return new Date(((Number) value).longValue());
        }
        if (value != null) {
            // Always called with true, so a failed parse reaches the returnNull choice below.
            Date date = string2Date(value.toString(), true);
            if (date != null) {
                return date;
            }
        }
        if (returnNull) {
            return null;
        }
        throw new IllegalArgumentException(value + " is not a date.");
    }

    /**
     * The date in the text (like 2024-01-31, 2024/01/31 08:00:00, 20240131). A text that is no
     * date gives null when returnNull is true, else an IllegalArgumentException.
     */
    public static Date string2Date(String str, boolean returnNull) {
        if (str != null) {
            String s = str.trim();
            for (int i = 0; i < PATTERNS.length; i++) {
                // A new format for each try, since the shared SimpleDateFormat instances hold
                // parsing state.
                SimpleDateFormat format = new SimpleDateFormat(PATTERNS[i]);
                // A strict format rejects 2024-02-30 rather than rolling it into March.
                format.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date date = format.parse(s, pos);
                // The whole text must be used. Otherwise 2024-01-31 08:00 would match yyyy-MM-dd
                // and lose its time.
                if (date != null && pos.getIndex() == s.length()) {
                    return date;
                }
            }
        }
        if (returnNull) {
            return null;
        }
        throw new IllegalArgumentException(str + " is not a date.");
    }

    /**
     * The date of a whole number written as yyyyMMdd (like 20240131).
     */
    public static Date IntegerForm2Date(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        // Null is read as an empty text and then fails the length check.
        String s = str == null ? "" : str.trim();
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(s, pos);
        // Exactly eight characters: four digits of year, two of month and two of day, like
        // 20240131.
        if (date == null || pos.getIndex() != s.length() || s.length() != 8) {
            // The error index is 0 when the parse recorded none, as with a wrong length.
            throw new ParseException("Unparseable date: " + str, pos.getErrorIndex() < 0 ? 0 : pos.getErrorIndex());
        }
        return date;
    }

    /**
     * A date format that several threads can share.
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        /**
         * SimpleDateFormat keeps one Calendar for all calls, so calls must not overlap.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
