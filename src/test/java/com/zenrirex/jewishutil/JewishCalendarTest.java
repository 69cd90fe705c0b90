/*
 * Checks the app's own JewishCalendar against fixed dates and against KosherJava. The single-date
 * tests build each day at noon through on() and check date strings, the weekday, holiday flags and
 * the Israel switch. The special-Shabbat tests walk every Saturday from 2000 through 2039. Each
 * predicate must be true exactly on the weeks that KosherJava's getSpecialShabbos names that
 * parsha.
 */
package com.zenrirex.jewishutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha;

import org.junit.Test;

import java.util.Calendar;
import java.util.function.Predicate;

public class JewishCalendarTest {

    @Test
    public void gregorianDatesGiveTheirHebrewDates() {
        JewishCalendar roshHashana = on(2023, 9, 16);
        assertEquals("1 Tishrei 5784", roshHashana.getDateString());
        assertEquals("א תשרי תשפ״ד", roshHashana.getHebrewDateString());
        // dayOfWeek follows java.util.Calendar numbering, so 7 is Saturday.
        assertEquals(7, roshHashana.dayOfWeek);
        assertTrue(roshHashana.isRoshHashana());
        // 1 Tishrei counts as Rosh Hashana but not as Rosh Chodesh.
        assertFalse(roshHashana.isRoshChodesh());

        assertEquals("20 Tevet 5784", on(2024, 1, 1).getDateString());
        assertEquals("14 Adar I 5784", on(2024, 2, 23).getDateString());
        assertEquals("14 Adar II 5784", on(2024, 3, 24).getDateString());
        assertEquals("14 Adar 5785", on(2025, 3, 14).getDateString());
        // 30 Kislev exists here because Kislev is long in 5785.
        assertEquals("30 Kislev 5785", on(2024, 12, 31).getDateString());
    }

    @Test
    public void holidaysFollowTheirRules() {
        assertTrue(on(2024, 10, 12).isYomKippur());
        assertTrue(on(2024, 2, 23).isPurimKatan());
        assertFalse(on(2024, 2, 23).isPurim());
        assertTrue(on(2024, 3, 24).isPurim());
        assertTrue(on(2025, 3, 14).isPurim());
        // 13 Adar II 5784 is a Saturday, so the fast moves to Thursday the 11th.
        assertTrue(on(2024, 3, 21).isTaanitEsther());
        // 13 Adar II itself, the Saturday, is not a fast day.
        assertFalse(on(2024, 3, 23).isTaanitEsther());

        // Chanukah's eighth day is 3 Tevet only when Kislev is short (5784), not in 5785.
        assertTrue(on(2023, 12, 15).isChanukah());
        assertFalse(on(2025, 1, 3).isChanukah());
        // isChanukahFirstNight holds on 24 Kislev 5785, the day whose evening lights the first
        // candle.
        assertTrue(on(2024, 12, 25).isChanukahFirstNight());

        JewishCalendar eighthOfPesach = on(2024, 4, 30);
        assertTrue(eighthOfPesach.isPesach());
        // 22 Nisan is the eighth day of Pesach only outside Israel, so switching the same object
        // to Israel turns isPesach off.
        eighthOfPesach.setInIsrael(true);
        assertFalse(eighthOfPesach.isPesach());
    }

    @Test
    public void shabbatHazonIsTheShabbatBeforeTishaBav() {
        assertOnlyOn(Parsha.CHAZON, JewishCalendar::isShabbatHazon, false);
    }

    @Test
    public void shabbatShekalimIsOnOrBeforeRoshChodeshAdar() {
        assertOnlyOn(Parsha.SHKALIM, JewishCalendar::isShabbatShekalim, false);
    }

    @Test
    public void zachorAndParahAreTheSameInJerusalem() {
        // The reference calendar is never told about Jerusalem, so with inJerusalem true the
        // predicates must still pick the same weeks as elsewhere.
        for (boolean inJerusalem : new boolean[] {false, true}) {
            assertOnlyOn(Parsha.PARA, JewishCalendar::isShabbatParah, inJerusalem);
            assertOnlyOn(Parsha.ZACHOR, JewishCalendar::isShabbatZachor, inJerusalem);
        }
    }

    // Every Shabbat of 2000-2039 against the special Shabbat that KosherJava gives.
    private static void assertOnlyOn(Parsha parsha, Predicate<JewishCalendar> is, boolean inJerusalem) {
        Calendar calendar = Calendar.getInstance();
        // 1 January 2000 is a Saturday, so adding seven days keeps every step on a Shabbat, and
        // noon keeps each instant far from midnight.
        calendar.set(2000, Calendar.JANUARY, 1, 12, 0, 0);
        for (; calendar.get(Calendar.YEAR) < 2040; calendar.add(Calendar.DATE, 7)) {
            JewishCalendar day = new JewishCalendar(calendar.getTime());
            day.setInJerusalem(inJerusalem);
            Parsha special = new com.kosherjava.zmanim.hebrewcalendar.JewishCalendar(calendar).getSpecialShabbos();
            // The Hebrew date is the failure message. The expected value is whether KosherJava
            // names this parsha for the week, and the actual value is the predicate on the app's
            // calendar.
            assertEquals(day.getDateString(), special == parsha, is.test(day));
        }
    }

    /**
     * month is 1-based here and is turned into Calendar's 0-based month, at noon in the default
     * time zone.
     */
    private static JewishCalendar on(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return new JewishCalendar(calendar.getTime());
    }
}
