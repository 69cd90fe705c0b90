package com.zenrirex.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared date formats. SimpleDateFormat is not thread safe: use these on the main thread.
 */
public class DateFormats {

    /**
     * Locale.US keeps day and month names and digits in English whatever the device language.
     */
    public static final DateFormat fullDate = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
    public static final DateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Z gives the zone offset as digits, such as -0500.
     */
    public static final DateFormat clock = new SimpleDateFormat("HH:mm:ss.SSS Z", Locale.US);
}
