package com.zenrirex.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;

import java.util.Calendar;
import java.util.EnumMap;

/**
 * The weekly Torah reading of a date's week: that Shabbat's, or on a weekday (or a Shabbat with
 * no weekly reading) the coming one's, by KosherJava's reading cycle for Israel or the diaspora.
 * Names are KosherJava's Hebrew and Ashkenazi ones, or our Sephardi ones.
 */
public class Parsha {

    // In the order of KosherJava's readings from BERESHIS on, the combined ones last.
    private static final String[] SEPHARDI_NAMES = {
            "Bereshit", "Noach", "Lech Lecha", "Vayera", "Chayei Sarah", "Toldot", "Vayetzei",
            "Vayishlach", "Vayeshev", "Miketz", "Vayigash", "Vayechi", "Shemot", "Vaera", "Bo",
            "Beshalach", "Yitro", "Mishpatim", "Terumah", "Tetzaveh", "Ki Tisa", "Vayakhel", "Pekudei",
            "Vayikra", "Tzav", "Shemini", "Tazria", "Metzora", "Acharei Mot", "Kedoshim", "Emor",
            "Behar", "Bechukotai", "Bamidbar", "Naso", "Beha'alotcha", "Shelach", "Korach", "Chukat",
            "Balak", "Pinchas", "Matot", "Masei", "Devarim", "Vaetchanan", "Eikev", "Re'eh", "Shoftim",
            "Ki Tetzei", "Ki Tavo", "Nitzavim", "Vayelech", "Haazinu", "Vezot Haberachah",
            "Vayakhel Pekudei", "Tazria Metzora", "Acharei Mot Kedoshim", "Behar Bechukotai",
            "Chukat Balak", "Matot Masei", "Nitzavim Vayelech",
    };

    /**
     * KosherJava's HebrewDateFormatter takes this map in place of its own transliterated names;
     * readings with no entry here are not covered by our Sephardi names.
     */
    private static final EnumMap<com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha, String> SEPHARDI =
            new EnumMap<>(com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha.class);

    static {
        for (int i = 0; i < SEPHARDI_NAMES.length; i++) {
            // i + 1 skips the constant that comes before BERESHIS, so SEPHARDI_NAMES must follow
            // the enum order exactly, or every later name shifts by one.
            SEPHARDI.put(com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha.values()[i + 1], SEPHARDI_NAMES[i]);
        }
    }

    private String name;
    private String hebrewName;

    /**
     * Overwrites name and hebrewName from calendar's date and its inIsrael flag.
     */
    public void calculate(JewishCalendar calendar) {
        // A separate calendar built from the date, so moving it forward below leaves the caller's
        // calendar where it was.
        com.kosherjava.zmanim.hebrewcalendar.JewishCalendar kosher =
                new com.kosherjava.zmanim.hebrewcalendar.JewishCalendar(calendar.calendar.getTime());
        // Set before getParshah, since the Israel and diaspora cycles give different readings in
        // some weeks.
        kosher.setInIsrael(calendar.inIsrael);
        // Only a Shabbat with a weekly reading has one; a weekday moves on to the coming one.
        while (kosher.getParshah() == com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha.NONE) {
            // Ends on the next Shabbat that has a reading; a Shabbat whose reading is NONE goes on
            // to the following week.
            kosher.forward(Calendar.DATE, 1);
        }
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        if (!calendar.ashkenazi) {
            formatter.setTransliteratedParshiosList(SEPHARDI);
        }
        // With SEPHARDI set, this gives our Sephardi names; otherwise KosherJava's Ashkenazi ones.
        name = formatter.formatParsha(kosher);
        // Set only after the transliterated name is taken, since both names come from the same
        // formatter.
        formatter.setHebrewFormat(true);
        hebrewName = formatter.formatParsha(kosher);
    }

    public String getName() {
        return name;
    }

    public String getHebrewName() {
        return hebrewName;
    }
}
