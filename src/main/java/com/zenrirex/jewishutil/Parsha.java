package com.zenrirex.jewishutil;

/**
 * The weekly Torah reading of a date's week: that Shabbat's, or on a weekday (or a Shabbat with
 * no weekly reading) the coming one's, by KosherJava's reading cycle for Israel or the diaspora.
 * Names are transliterated Ashkenazi or Sephardi style.
 */
public class Parsha {

    // KosherJava's name, Ashkenazi, Sephardi, Hebrew. A combined reading joins its two parts.
    private static final String[][] NAMES = {
            {"BERESHIS", "Bereishis", "Bereshit", "בראשית"},
            {"NOACH", "Noach", "Noach", "נח"},
            {"LECH_LECHA", "Lech Lecha", "Lech Lecha", "לך לך"},
            {"VAYERA", "Vayeira", "Vayera", "וירא"},
            {"CHAYEI_SARA", "Chayei Sarah", "Chayei Sarah", "חיי שרה"},
            {"TOLDOS", "Toldos", "Toldot", "תולדות"},
            {"VAYETZEI", "Vayeitzei", "Vayetzei", "ויצא"},
            {"VAYISHLACH", "Vayishlach", "Vayishlach", "וישלח"},
            {"VAYESHEV", "Vayeishev", "Vayeshev", "וישב"},
            {"MIKETZ", "Mikeitz", "Miketz", "מקץ"},
            {"VAYIGASH", "Vayigash", "Vayigash", "ויגש"},
            {"VAYECHI", "Vayechi", "Vayechi", "ויחי"},
            {"SHEMOS", "Shemos", "Shemot", "שמות"},
            {"VAERA", "Va'eira", "Vaera", "וארא"},
            {"BO", "Bo", "Bo", "בא"},
            {"BESHALACH", "Beshalach", "Beshalach", "בשלח"},
            {"YISRO", "Yisro", "Yitro", "יתרו"},
            {"MISHPATIM", "Mishpatim", "Mishpatim", "משפטים"},
            {"TERUMAH", "Terumah", "Terumah", "תרומה"},
            {"TETZAVEH", "Tetzaveh", "Tetzaveh", "תצוה"},
            {"KI_SISA", "Ki Sisa", "Ki Tisa", "כי תשא"},
            {"VAYAKHEL", "Vayakhel", "Vayakhel", "ויקהל"},
            {"PEKUDEI", "Pekudei", "Pekudei", "פקודי"},
            {"VAYIKRA", "Vayikra", "Vayikra", "ויקרא"},
            {"TZAV", "Tzav", "Tzav", "צו"},
            {"SHMINI", "Shemini", "Shemini", "שמיני"},
            {"TAZRIA", "Tazria", "Tazria", "תזריע"},
            {"METZORA", "Metzora", "Metzora", "מצורע"},
            {"ACHREI_MOS", "Acharei Mos", "Acharei Mot", "אחרי מות"},
            {"KEDOSHIM", "Kedoshim", "Kedoshim", "קדושים"},
            {"EMOR", "Emor", "Emor", "אמור"},
            {"BEHAR", "Behar", "Behar", "בהר"},
            {"BECHUKOSAI", "Bechukosai", "Bechukotai", "בחקתי"},
            {"BAMIDBAR", "Bamidbar", "Bamidbar", "במדבר"},
            {"NASSO", "Naso", "Naso", "נשא"},
            {"BEHAALOSCHA", "Beha'aloscha", "Beha'alotcha", "בהעלתך"},
            {"SHLACH", "Shelach", "Shelach", "שלח"},
            {"KORACH", "Korach", "Korach", "קרח"},
            {"CHUKAS", "Chukas", "Chukat", "חקת"},
            {"BALAK", "Balak", "Balak", "בלק"},
            {"PINCHAS", "Pinchas", "Pinchas", "פינחס"},
            {"MATOS", "Matos", "Matot", "מטות"},
            {"MASEI", "Masei", "Masei", "מסעי"},
            {"DEVARIM", "Devarim", "Devarim", "דברים"},
            {"VAESCHANAN", "Va'eschanan", "Vaetchanan", "ואתחנן"},
            {"EIKEV", "Eikev", "Eikev", "עקב"},
            {"REEH", "Re'eh", "Re'eh", "ראה"},
            {"SHOFTIM", "Shoftim", "Shoftim", "שופטים"},
            {"KI_SEITZEI", "Ki Seitzei", "Ki Tetzei", "כי תצא"},
            {"KI_SAVO", "Ki Savo", "Ki Tavo", "כי תבוא"},
            {"NITZAVIM", "Nitzavim", "Nitzavim", "נצבים"},
            {"VAYEILECH", "Vayeilech", "Vayelech", "וילך"},
            {"HAAZINU", "Haazinu", "Haazinu", "האזינו"},
            {"VZOS_HABERACHA", "Vezos Haberachah", "Vezot Haberachah", "וזאת הברכה"},
    };

    private String[] names;
    private boolean ashkenazi;

    public void calculate(JewishCalendar calendar) {
        com.kosherjava.zmanim.hebrewcalendar.JewishCalendar kosher =
                new com.kosherjava.zmanim.hebrewcalendar.JewishCalendar(calendar.calendar.getTime());
        kosher.setInIsrael(calendar.inIsrael);
        Enum<?> parsha = kosher.getParshah();
        if (parsha == com.kosherjava.zmanim.hebrewcalendar.JewishCalendar.Parsha.NONE) {
            parsha = kosher.getUpcomingParshah();
        }
        names = find(parsha.name());
        ashkenazi = calendar.ashkenazi;
    }

    public String getName() {
        return names == null ? null : names[ashkenazi ? 1 : 2];
    }

    public String getHebrewName() {
        return names == null ? null : names[3];
    }

    /**
     * The row of a reading; for a combined one (e.g. ACHREI_MOS_KEDOSHIM) its parts' rows joined
     * with "-".
     */
    private static String[] find(String name) {
        for (String[] row : NAMES) {
            if (row[0].equals(name)) {
                return row;
            }
        }
        for (int i = name.indexOf('_'); i > 0; i = name.indexOf('_', i + 1)) {
            String[] first = find(name.substring(0, i));
            String[] second = first == null ? null : find(name.substring(i + 1));
            if (second != null) {
                return new String[] {name, first[1] + "-" + second[1], first[2] + "-" + second[2], first[3] + "-" + second[3]};
            }
        }
        return null;
    }
}
