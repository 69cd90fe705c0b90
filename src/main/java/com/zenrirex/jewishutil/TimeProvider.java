package com.zenrirex.jewishutil;

import java.util.Calendar;

/**
 * The current time for JewishCalendar().
 */
public class TimeProvider {

    /**
     * A new Calendar on each call, in the device's default time zone.
     */
    public static Calendar now() {
        return Calendar.getInstance();
    }
}
