/*
 * Checks the weekly reading that Parsha.calculate picks for a JewishCalendar, in both
 * transliterations and in Hebrew, inside and outside Israel. parsha() builds the calendar at local
 * midnight of a 1-based month and sets the Israel and Ashkenazi flags before calculating. It
 * returns the filled Parsha.
 */
package com.zenrirex.jewishutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;

public class ParshaTest {

    private static Parsha parsha(int year, int month, int day, boolean inIsrael, boolean ashkenazi) {
        JewishCalendar calendar = new JewishCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        calendar.setInIsrael(inIsrael);
        calendar.setAshkenazi(ashkenazi);
        Parsha parsha = new Parsha();
        parsha.calculate(calendar);
        return parsha;
    }

    @Test
    public void weeklyReadings() {
        assertEquals("Bereshis", parsha(2024, 10, 26, false, true).getName());
        assertEquals("Toldos", parsha(2024, 11, 30, false, true).getName());
        // The Ashkenazi flag switches the transliteration, Toldos against Toldot.
        assertEquals("Toldot", parsha(2024, 11, 30, false, false).getName());
        assertEquals("תולדות", parsha(2024, 11, 30, false, false).getHebrewName());
        // a weekday gives the coming Shabbat's reading
        assertEquals("Toldos", parsha(2024, 11, 27, false, true).getName());
        // after the eighth day of Pesach 2022 (a Shabbat) Israel is a week ahead
        assertEquals("Achrei Mos", parsha(2022, 4, 30, false, true).getName());
        assertEquals("Kedoshim", parsha(2022, 4, 30, true, true).getName());
        // combined readings
        assertEquals("Acharei Mot Kedoshim", parsha(2023, 4, 29, false, false).getName());
        // A double reading is named by both readings joined with a space, and the Hebrew name
        // follows the same form.
        assertEquals("אחרי מות קדושים", parsha(2023, 4, 29, false, false).getHebrewName());
    }
}
