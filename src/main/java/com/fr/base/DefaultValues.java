package com.fr.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Server default values
 */
public class DefaultValues {

    /**
     * Hours are 24-hour (HH), seconds are included, and there is no time zone.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The default date time format, new each time since SimpleDateFormat is not thread-safe
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }
}
