/*
 * Converts a civil date into a Hebrew date and answers which holidays, fasts and special Shabbatot
 * fall on it. A Calendar is copied, its day, month and year go to setFromGregorian, which uses
 * elapsedDays to place 15 Nisan before and after the date, works out the year length from the gap,
 * and walks the months to fill hebrewDay, hebrewMonth, hebrewYear, monthLength and dayOfWeek. The
 * is... predicates read only those fields plus the inIsrael and inJerusalem flags, and getHolidays
 * gathers their labels in a fixed order, spelled by ashkenazi and useHebrewNames. The flags are
 * read at query time, so they can be set before or after the date without recomputing anything.
 */
package com.zenrirex.jewishutil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Class to represent the Jewish calendar.
 * 
 */
public class JewishCalendar implements Cloneable {	
	/**
	 * Copy of the date in force; setCalendar assigns a fresh clone rather than changing this
	 * object in place.
	 */
	public Calendar calendar;
	static int unusedLastValue = -1;

	/**
	 * Taken from the calendar's HOUR_OF_DAY and MINUTE; only isMelachaForbidden reads hours.
	 */
	public int	hours;
	public int	minutes;
	public int	dayOfWeek;			// 1=Sunday, 2=Monday ... 7=Saturday
	/**
	 * Set to 29 or 30 by setFromGregorian for the month holding the date.
	 */
	public int	monthLength;		// The length of the current Jewish month
	
	/**
	 * The year moves on at Tishrei (month 6), not at Nisan.
	 */
	public int  hebrewYear;
	public int  hebrewMonth;
	/**
	 * One-based day within the month, 1 to 30.
	 */
	public int  hebrewDay;
	
    private int	gregDay;            // Gregorian (regular) date day
    private int	gregMonth;          // Gregorian (regular) date month
    private int	gregYear;	        // Gregorian (regular) date year

    /**
     * Cleared at the start of setFromGregorian and set only when its month walk reaches Kislev, so
     * it holds for dates from Kislev onward; earlier in the Nisan-based year it stays false.
     */
    private boolean kislevShort;	        // Is Kislev a short (29 day) month.
    /**
     * Chooses the Israel or diaspora day ranges for Sukkot, Pesach, Shavuot, Chol Hamoed, Simchat
     * Torah and isMelachaForbidden.
     */
    public boolean	inIsrael;

    /**
     * Indexed by hebrewMonth, so the order must match the month numbering and HEBREW_MONTH_NAMES.
     */
    public static String[] MONTH_NAMES = 
    {
        "Nisan", "Iyyar", "Sivan", "Tammuz", "Av", "Elul",
        "Tishrei", "Cheshvan", "Kislev", "Tevet", "Shevat",
        "Adar", "Adar I", "Adar II"
    	};
    
    public static String[] HEBREW_MONTH_NAMES = 
    {
        "ניסן", "אייר", "סיון", "תמוז", "אב", "אלול",
        "תשרי", "חשון", "כסלו", "טבת", "שבט",
        "אדר", "אדר א", "אדר ב"
    	};
    
    /**
     * Indexed by hebrewDay - 1; entries 15 and 16 use the ט״ו and ט״ז forms.
     */
    public static String[] HEBREW_DAY_LETTERS =
    {
        "א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט", "י",
        "י״א", "י״ב", "י״ג", "י״ד", "ט״ו", "ט״ז", "י״ז", "י״ח", "י״ט", "כ",
        "כ״א", "כ״ב", "כ״ג", "כ״ד", "כ״ה", "כ״ו", "כ״ז", "כ״ח", "כ״ט", "ל"
    };
    
    // User prefs
    public boolean inJerusalem;        // Purim is kept on the 15th of Adar
    /**
     * Chooses between the two spellings of many labels in getHolidays.
     */
    public boolean ashkenazi;          // Pronunciation Rules
    /**
     * Affects only the Rosh Chodesh label in getHolidays.
     */
    public boolean useHebrewNames;     // Use Hebrew month names for Rosh Chodesh
    
    // Current date
    public JewishCalendar() {
        // Delegates to the Date constructor with the time from TimeProvider.now().
        this(TimeProvider.now().getTime());
    }
    
    public JewishCalendar(Date date) {
       
        // Calendar.getInstance uses the default time zone, so the civil date read below depends on
        // it.
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(date);
        inIsrael = false;
        inJerusalem = false;
        // Both location flags are cleared before the date is computed, though they affect no field
        // set here.
        setCalendar(calendar);  
    }
    
    public void setCalendar(Calendar newCalendar) {
        
        // Cloned so that later changes to the caller's Calendar do not alter this object.
        calendar = (Calendar) newCalendar.clone();
        
        gregDay =  calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, while setFromGregorian expects 1 to 12.
        gregMonth = calendar.get(Calendar.MONTH) + 1;
        gregYear = calendar.get(Calendar.YEAR);
        
        // Only the civil date feeds the conversion; the time of day never moves the Hebrew date.
        this.setFromGregorian(gregDay, gregMonth, gregYear);
        
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);
    
    }

    /**
     * Returns, for Hebrew year year, the day of 15 Nisan counted with 1 March of Gregorian year
     * year - 3760 as day 1, so values above 31 fall in April; setFromGregorian relies on this by
     * treating goalDays - 15 as the day before 1 Nisan.
     */
    public int elapsedDays (int year)
	{
		int		chalDate = 0;
		float	dchalDate = 0;
		int		chalYear = 0;
		int		cycleYear = 0;
		int		weekday = 0;
		float	fraction = 0;

		// Position of the year in the 19 year and the 4 year cycles
		cycleYear = (int) Math.floor((12*year +17)% 19);
		// Cycle positions: for 5784, cycleYear = (12*5784 + 17) mod 19 = 69425 mod 19 = 18 and
		// chalYear = 5784 mod 4 = 0.
		chalYear = (int) Math.floor(year% 4);

		// A floating-point estimate whose integer part gives the day and whose fraction feeds the
		// postponement tests below.
		dchalDate =	(float) (1.5542417966212 * (double)cycleYear + 32.044093161144 +
						(double)chalYear / 4.0 -
						0.0031777940220923 * (double)year);

		if (dchalDate< 0)
			dchalDate--;

		// Whole-day part; the fraction is taken from dchalDate next.
		chalDate = (int) Math.floor(dchalDate);

		//
		// Now check for postponement rules
		//

		// Got to compute fractional part
		fraction = (dchalDate< 0 ? dchalDate + 1 : dchalDate) - chalDate;

		// Weekday code 0 to 6 of the estimate; code 0 with cycleYear above 11 and code 1 with
		// cycleYear above 6 move the day by 1 and 2 when the fraction passes the thresholds, and
		// codes 2, 4 and 6 always move it by one.
		weekday = (int) Math.floor((3*year + chalDate + 5*chalYear + 5)% 7);

		// Postpone for 3 conditions
		if (	weekday == 0 &&
				cycleYear >11 &&
				fraction>= 0.8977237654321
				)
			chalDate++;
		else if (	weekday == 1 &&
					cycleYear >6 &&
					fraction>= 0.63287037037037
					)
			chalDate+= 2;
		else if (weekday == 2 ||
					 weekday == 4 ||
					 weekday == 6
					 )
			chalDate++;

		// Gregorian century correction
		chalDate+= (int) ((Math.floor((year - 3760)/100) -
						  Math.floor((year - 3760)/400) - 2));

		// Includes the century correction; both divisions are integer. For 5784 it is 2024/100 -
		// 2024/400 - 2 = 20 - 5 - 2 = 13 days.
		return chalDate;
	}

	//Is the Gregorian year at parameters a leap year?
	public boolean isLeapYear(int gregYear)
	{
		// && binds tighter than ||, giving the Gregorian rule: 2000 and 2024 are leap years, 1900
		// is not.
		return	((gregYear% 400 == 0) ||
					(gregYear% 100 != 0) &&
					(gregYear% 4 == 0));
	}

	// Leap years have 13 months -- Need to
	// differentiate from regular leap year easily.
	// The check to see if a year is hebrewLeapYear makes this easier.
	public boolean isHebrewLeapYear(int hebrewYear)
	{
		// Computed in long so large years cannot overflow. For 5784, 7*5784 + 1 = 40489 = 19*2131,
		// remainder 0, which is below 7, so it is a leap year.
		return (((7*(long)hebrewYear+1)% 19) < 7);
	}

	//
	// Is the month Tishrei or later in a Hebrew leap year?
	//
	public boolean isTishreiToAdarInLeapYear()
	{
		// Months are 0-based from Nisan, so 6 is Tishrei. The test therefore covers Tishrei
		// through Adar II in a leap year.
		if ((hebrewMonth >= 6 && isHebrewLeapYear(hebrewYear)) == true)
			return true;
		else
			return false;
	}

	//
	// Compute Jewish date given Gregorian date
	//
	public void setFromGregorian(int gregDay, int gregMonth, int gregYear)
	{
		// Counts days from 1 March, finds the 15 Nisan on or before the date and the next one,
		// takes the day count from 1 Nisan, and subtracts month lengths until the remainder fits.
		// Only the Hebrew fields, dayOfWeek and kislevShort change; calendar, hours and minutes
		// keep their earlier values.
		int		day = 0;
		int		tDays = 0;
		int		goalDays = 0;
		int		chalDate = 0;
		int		lastDays = 0;
		int		month = 0;
		int		adjustForLeap = 0;
		int		daysInMonth = 0;
		
		kislevShort = false;

		// Taken from the date as passed, before gregYear is shifted below.
		dayOfWeek = gregorianWeekday(gregDay, gregMonth, gregYear);

		// Count months from March, so January and February belong to the previous year
		tDays = gregMonth - 2;

		// January and February become months 11 and 12 of the March-based year that began in the
		// previous calendar year.
		if (tDays <= 0)
		{
			tDays+= 12;
			gregYear--;
		}

		// Integer arithmetic gives the day count from 1 March: March 1 is 1, and April 1 is 1 +
		// 2*7/12 + 30 = 32.
		day = gregDay + (int) Math.floor(tDays*7/12 + (tDays - 1) * 30);

		// Hebrew year whose Nisan falls in this March-based year; for 2024 that is 5784.
		tDays = gregYear +3760;

		goalDays = elapsedDays(tDays);

		// Dates before Tishrei are counted from the previous Rosh Hashana
		if (day<=goalDays - 15)
		{
			// A date before 1 Nisan is re-based on the previous March: add 365, plus one if
			// February of gregYear has 29 days, since that February lies between the two first
			// days of March.
			day+= 365;

			if (isLeapYear(gregYear))
				day++;

			gregYear--;
			tDays--;

			// In both branches goalDays ends as the 15 Nisan on or before the date and lastDays as
			// the next one.
			lastDays = goalDays;
			goalDays = elapsedDays(tDays);
		}
		else
			lastDays = elapsedDays(tDays + 1);

		// One-based day since 1 Nisan: if goalDays is 46, 1 Nisan is day 32 (1 April), and 9 April
		// (day 40) gives chalDate 9.
		chalDate = day - (goalDays -15);

		goalDays-= 12;

		// Length of the Hebrew year
		goalDays = lastDays - goalDays;

		// Adds the leap day when the February between the two Nisans has 29 days.
		if (isLeapYear(gregYear + 1))
			goalDays++;

		// Months alternate 30 and 29 days from Nisan, except that Cheshvan (7) gets 30 when
		// goalDays % 30 is 2 and Kislev (8) gets 29 when it is 0; a span of 385 gives 32, so
		// Cheshvan has 30. chalDate 40 leaves month 1 with 10, which is 10 Iyyar.
		for (month = 0; month<11; month++) {
			if (month == 7  && (goalDays % 30 == 2)) daysInMonth = 30;
			else if (month == 8 && (goalDays % 30 == 0)) {
				// The only place kislevShort is set; it is reached only when the date lies beyond
				// Cheshvan.
				kislevShort = true;
				daysInMonth = 29;
			} else
			daysInMonth = 30 - month%2;

			if (chalDate <= daysInMonth)
				break;

			chalDate-= daysInMonth;
		}

		// Past Shevat in a leap year (goalDays of 30 or more), the first 30 days are Adar I (index
		// 12) and the rest Adar II (13); in a common year the index stays 11.
		if (month == 11 && goalDays>= 30)
		{
			// A leap year

			if (chalDate> 30)
			{
				chalDate-= 30;
				adjustForLeap = 2;
			}
			else
				adjustForLeap = 1;
		}

		// Tishrei and later belong to the next Hebrew year: Tishrei in autumn 2023 moves 5783 to
		// 5784.
		if (month >= 6)
			tDays++;

		if (month == 11)
			month+= adjustForLeap;

		hebrewYear = tDays;
		
		// Repeats the loop's length rule for the final index, so Adar I (12) has 30 days, and Adar
		// (11) and Adar II (13) have 29.
		if (month == 7 && goalDays % 30 == 2)
			monthLength = 30;
		else if (month == 8 && goalDays % 30 == 0)
			monthLength = 29;
		else
			monthLength = 30 - month%2;

		hebrewDay = chalDate;
		hebrewMonth = month;
	}

	// Special case to key off of kislev length
	public boolean isKislevShort() {
		return kislevShort;
	}

	//
	// Get the day of the week from Gregorian date
	//
	public int gregorianWeekday(int gDay, int gMonth, int gYear)
	{
		double		ndaysAlt = gDay;
		int			tdays = 0;
		int			iDays = 0;

		// Integer division gives 1 for January and February and 0 otherwise; those two months are
		// counted in the previous year.
		iDays = (int) Math.floor((14 - gMonth) / 12);
		tdays = gYear - iDays;

		// Apply diff to greg month
		iDays = gMonth + (iDays * 12) - 2;

		// Compute number of weekdays (Sun-Sat)
		ndaysAlt+= tdays + (int) (tdays / 4);
		ndaysAlt-= (int) (tdays / 100);
		ndaysAlt+= (int) (tdays / 400);
		// Month term with integer division; the leap-year terms above are truncated too.
		ndaysAlt+= ((iDays * 31) / 12);

		// The sum mod 7 is 0 for Sunday, so the result runs 1 to 7. For 1 January 2024: 1 + 2023 +
		// 505 - 20 + 5 + 341/12 (28) = 2542, and 2542 mod 7 = 1, giving 2, Monday.
		return ((int) ndaysAlt% 7) + 1;
	}
	
    // Accessors:
    
    public void setInIsrael(boolean israel) {
        // The setters only store the flag; the predicates read it each time they run.
        this.inIsrael = israel;
    }

    public void setInJerusalem (boolean jerusalem) {
        this.inJerusalem = jerusalem;
    }
    
    public void setAshkenazi (boolean ashkenazi) {
        this.ashkenazi = ashkenazi;
    }
    
    public void setUseHebrewNames(boolean hebrewNames) {
        this.useHebrewNames = hebrewNames;
    }

    public String getHebrewMonthName() {
        // hebrewMonth must be 0 to 13 to index the array.
        return HEBREW_MONTH_NAMES[hebrewMonth];
    }
    
    public String getMonthName() {
        return MONTH_NAMES[hebrewMonth];
    }
    
    public String getHebrewDay() {
        // hebrewDay must be 1 to 30.
        return HEBREW_DAY_LETTERS[hebrewDay -1];
    }
    
    public static String formatHebrewNumber(int number) {

        String[] units = {"", "א", "ב", "ג", "ד", "ה", "ו", "ז", "ח", "ט"};
        String[] hundreds = {"", "ק", "ר", "ש", "ת", "תק", "תר", "תש", "תת", "תתק"};
        String[] tens = {"", "י", "כ", "ל", "מ", "נ", "ס", "ע", "פ", "צ"};
        String[] finalTens = {"", "י", "ך", "ל", "ם", "ן", "ס", "ע", "ף", "ץ"};
        String[] specials = {"ט״ו", "ט״ז"};
        
        // geresh is true when the value below a thousand is written with one letter (0 to 10, a
        // round ten below 100, or a round hundred up to 400); that form gets a single geresh, and
        // every other form gets gershayim before its last letter.
        boolean geresh = number % 1000 < 11 || (number % 1000 < 100 && number % 10 == 0) || (number % 1000 <= 400 && number % 100 == 0);
        int thousands = number / 1000;
        
        StringBuffer sb = new StringBuffer();
        
        // Thousands are written only for a whole thousand, as a letter, geresh and the word;
        // otherwise they are dropped, so 5784 is written from 784.
        if (number % 1000 == 0) {
            sb.append(units[thousands]);
            sb.append("\u05F3 ");
            sb.append("אלפים");
        }
        
        sb.append(hundreds[(number % 1000) / 100]);
        
        // 15 and 16 use the fixed forms ט״ו and ט״ז instead of tens plus units.
        if ((number % 100) == 15) {
            sb.append(specials[0]);
        } else if ((number % 100) == 16) {
            sb.append(specials[1]);
        } else {
            int tensValue = (number % 100) / 10;
            int unitsValue = number % 10;
                                 
            // A multi-letter number ending in a tens letter takes its final form: 740 gives תש
            // plus ם.
            if (unitsValue == 0) {
                if (geresh == false) {
                    sb.append(finalTens[tensValue]);
                } else {
                    sb.append(tens[tensValue]);
                }
            } else {
                sb.append(tens[tensValue]);
                sb.append(units[unitsValue]);
            }
        }
        
        if (geresh == false) {
            // Gershayim (U+05F4) goes before the last letter: 784 becomes תשפ״ד. The loop
            // collapses the doubled mark made when 15 or 16 already carry one: 715 becomes תשט״ו.
            sb.insert(sb.length() - 1, "\u05F4");
            
            int index = sb.indexOf("\u05F4\u05F4");
            while (index >= 0) {
                sb.deleteCharAt(index);
                index = sb.indexOf("\u05F4\u05F4");
            }
        } else {
            // A single geresh (U+05F3) follows a one-letter value: 10 gives י׳.
            sb.append("\u05F3");
        }
        
        return sb.toString();
        
    }
    
    public String getHebrewYear() {
        return formatHebrewNumber(hebrewYear);
    }
    
    public String getDateString() {
        // English form with digits, such as 9 Nisan 5784.
        return Integer.toString(hebrewDay) + " " + getMonthName() + " " + Integer.toString(hebrewYear);
    }
    
    public String getHebrewDateString() {
        return getHebrewDay() + " " + getHebrewMonthName() + " " + getHebrewYear();
    }
    
    public boolean isRoshHashana() {
        return hebrewMonth == 6 && (hebrewDay == 1 || hebrewDay == 2);
    }
    
    public boolean isFastOfGedalia() {
        // 3 Tishrei unless that is Saturday, in which case it is 4 Tishrei, the Sunday.
        return (hebrewMonth == 6 && 
          ((hebrewDay== 3 && dayOfWeek != 7) || (hebrewDay == 4 && dayOfWeek == 1)));
    }
    
    public boolean isYomKippur() {
        return hebrewMonth == 6 && hebrewDay == 10;
    }
    
    public boolean isSukkot() {
        // From 15 Tishrei to 22 in Israel or 23 elsewhere, so Shmini Atzeret and Simchat Torah are
        // included.
        return hebrewMonth == 6 && hebrewDay >= 15 && hebrewDay <= (inIsrael ? 22 : 23);
    }
    
    public boolean isChanukahFirstNight() {
        return hebrewMonth == 8 && hebrewDay == 24;
    }
    
    public boolean isChanukah() {
        // 25 Kislev to 2 Tevet, plus 3 Tevet when Kislev has 29 days.
        return (
                (hebrewMonth == 8 && hebrewDay >= 25) ||
                (hebrewMonth == 9 && hebrewDay <= 2) ||
                (hebrewMonth == 9 && hebrewDay == 3 && isKislevShort())
                );
    }
    
    public boolean isFastOfTevet() {
        return hebrewMonth == 9 && hebrewDay == 10;
    }
    
    public boolean isTuBshvat() {
        return hebrewMonth == 10 && hebrewDay == 15;
    }
    
    public boolean isTaanitEsther() {
        // Accepts Adar (11) and Adar II (13): 13 Adar unless Saturday, or 11 Adar when it is
        // Thursday.
        return (hebrewMonth == 11 || hebrewMonth == 13) && ((hebrewDay == 11 && dayOfWeek == 5) || hebrewDay == 13 && dayOfWeek != 7);
    }
    
    public boolean isPurim() {
        // 14 Adar or Adar II, or the 15th when inJerusalem is set.
        return (hebrewMonth == 11 || hebrewMonth == 13) && ((hebrewDay == 14 && inJerusalem == false) || hebrewDay == 15 && inJerusalem);
    }
    
    public boolean isShushanPurim() {
        return (hebrewMonth == 11 || hebrewMonth == 13) && hebrewDay == 15 && inJerusalem == false;
    }
    
    public boolean isPurimKatan() {
        return hebrewMonth == 12 && hebrewDay == 14;
    }
    
    public boolean isPesach() {
        return hebrewMonth == 0 && hebrewDay >= 15 && hebrewDay <= (inIsrael ? 21 : 22);
    }
    
    public boolean isYomHaatzmaut() {
        // 5 Iyyar unless it is Monday, Friday or Saturday; 3 or 4 Iyyar when Thursday; 6 Iyyar
        // when Tuesday.
        return hebrewMonth == 1 && ((hebrewDay == 3 && dayOfWeek == 5) || hebrewDay == 4 && dayOfWeek == 5 || hebrewDay == 6 && dayOfWeek == 3 || (hebrewDay == 5 && dayOfWeek != 2 && dayOfWeek != 6 && dayOfWeek != 7));
    }
    
    public boolean isPesachSheni() {
        return hebrewMonth == 1 && hebrewDay == 14;
    }
    
    public boolean isLagBaomer() {
        return hebrewMonth == 1 && hebrewDay == 18;
    }
    
    public boolean isYomYerushalayim() {
        return hebrewMonth == 1 && hebrewDay == 28;
    }
    
    public boolean isShavuot() {
        // 6 Sivan, plus 7 Sivan outside Israel.
        return hebrewMonth == 2 && (hebrewDay == 6 || hebrewDay == 7 && inIsrael == false);
    }
    
    public boolean isFastOfTammuz() {
        // 17 Tammuz unless Saturday, or 18 Tammuz when it is Sunday.
        return hebrewMonth == 3 && ((hebrewDay == 17 && dayOfWeek != 7) || (hebrewDay == 18 && dayOfWeek == 1));
    }
    
    public boolean isTishaBav() {
        return hebrewMonth == 4 && ((hebrewDay == 9 && dayOfWeek != 7) || (hebrewDay == 10 && dayOfWeek == 1));
    }
    
    public boolean isErevTishaBav() {
        // 8 Av unless Friday, or 9 Av when it is Saturday.
        return hebrewMonth == 4 && ((hebrewDay == 8 && dayOfWeek != 6) || (hebrewDay == 9 && dayOfWeek == 7));
    }
    
    public boolean isTuBav() {
        return hebrewMonth == 4 && hebrewDay == 15;
    }
    
    public boolean isRoshChodesh() {
        // Day 30 also counts, and getHolidays names the next month for it; 1 Tishrei is excluded.
        return (hebrewDay == 1 || hebrewDay == 30) && isRoshHashana() == false;
    }
    
    public boolean isErevRoshHashana() {
        return hebrewMonth == 5 && hebrewDay == 29;
    }
    
    public boolean isErevYomKippur() {
        return hebrewMonth == 6 && hebrewDay == 9;
    }
    
    public boolean isErevSukkot() {
        return hebrewMonth == 6 && hebrewDay == 14;
    }
    
    public boolean isHoshanaRabah() {
        return hebrewMonth == 6 && hebrewDay == 21;
    }
    
    public boolean isErevPesach() {
        return hebrewMonth == 0 && hebrewDay == 14;
    }
    
    public boolean isNisanTwentieth() {
        return hebrewMonth == 0 && hebrewDay == 20;
    }
    
    public boolean isErevShavuot() {
        return hebrewMonth == 2 && hebrewDay == 5;
    }
    
    /**
     * True on Friday and on the eves of Yom Tov. isMelachaForbidden returns false whenever this
     * holds.
     */
    public boolean isErevShabbatOrYomTov() {
        return (
                dayOfWeek == 6 ||
                isErevRoshHashana() ||
                isErevYomKippur() ||
                isErevSukkot() ||
                isHoshanaRabah() ||
                isErevPesach() ||
                isNisanTwentieth() ||
                isErevShavuot()
                );
    }
    
    public boolean isYomTovMelacha() {
        // Passes false, so the hour of day never matters here.
        return isMelachaForbidden(false);
    }
    
    public boolean isMelachaForbidden(boolean considerCurrentTimeOfDay) {
        if (isErevShabbatOrYomTov() == false) {
            
            // The early-morning branch runs only when time is considered and hours is 0 to 6.
            if (!(considerCurrentTimeOfDay && hours <= 6)) {
   
                // Shabbat (unless Erev Tisha B'Av), a Sunday Tisha B'Av, 2 and 10 Tishrei, and the
                // later festival days: 16 and 23 Tishrei, 16 and 22 Nisan and 7 Sivan abroad, or
                // 15, 22, 15, 21 and 6 in Israel.
                return (
                        (dayOfWeek == 7 && isErevTishaBav() == false) ||
                        (dayOfWeek == 1 && isTishaBav()) ||
                        (hebrewMonth == 6 && hebrewDay == 2) ||
                        (hebrewMonth == 6 && hebrewDay == 10) ||
                        (hebrewMonth == 6 && hebrewDay == 16 && inIsrael == false) ||
                        (hebrewMonth == 6 && hebrewDay == 15 && inIsrael) ||
                        (hebrewMonth == 6 && hebrewDay == 23 && inIsrael == false) ||
                        (hebrewMonth == 6 && hebrewDay == 22 && inIsrael) ||
                        (hebrewMonth == 0 && hebrewDay == 16 && inIsrael == false) ||
                        (hebrewMonth == 0 && hebrewDay == 15 && inIsrael) ||
                        (hebrewMonth == 0 && hebrewDay == 22 && inIsrael == false) ||
                        (hebrewMonth == 0 && hebrewDay == 21 && inIsrael) ||
                        (hebrewMonth == 2 && hebrewDay == 7 && inIsrael == false) ||
                        (hebrewMonth == 2 && hebrewDay == 6 && inIsrael)
                        );

            } else {
                
                // Early morning: the day before may still count
                if ((dayOfWeek == 1 && isTishaBav() == false) || (dayOfWeek == 2 && hebrewMonth == 4) && (hebrewDay == 10 || hebrewDay == 11)) {
                    // Reached on Sunday unless it is Tisha B'Av, or on Monday 10 or 11 Av, since
                    // && binds tighter than || in the test.
                    return true;
                }
                
                // Each date is one day after its match in the daytime list.
                return (
                        (hebrewMonth == 6 && hebrewDay == 3) ||
                        (hebrewMonth == 6 && hebrewDay == 11) ||
                        (hebrewMonth == 6 && hebrewDay == 17 && inIsrael == false) ||
                        (hebrewMonth == 6 && hebrewDay == 16 && inIsrael) ||
                        (hebrewMonth == 6 && hebrewDay == 24 && inIsrael == false) ||
                        (hebrewMonth == 6 && hebrewDay == 23 && inIsrael) ||
                        (hebrewMonth == 0 && hebrewDay == 17 && inIsrael == false) ||
                        (hebrewMonth == 0 && hebrewDay == 16 && inIsrael) ||
                        (hebrewMonth == 0 && hebrewDay == 23 && inIsrael == false) ||
                        (hebrewMonth == 0 && hebrewDay == 22 && inIsrael) ||
                        (hebrewMonth == 2 && hebrewDay == 8 && inIsrael == false) ||
                        (hebrewMonth == 2 && hebrewDay == 7 && inIsrael)
                        );
            }
        }
        
        return false;
    }
    
    @Override
    public Object clone() {
        
        JewishCalendar cloned = null;
        try {
            
            // Shallow copy that shares the Calendar object; setCalendar on either copy assigns a
            // new Calendar instead of changing the shared one.
            cloned = (JewishCalendar) super.clone();
        
        } catch (CloneNotSupportedException e) {    
            System.out.print("Required by the compiler. Should never be reached since we implement clone()");
        }
        return cloned;
    }

    public boolean isShabbatShuva() {
        // The Shabbat between 3 and 9 Tishrei.
        return (hebrewMonth == 6 && dayOfWeek == 7 && hebrewDay > 2 && hebrewDay < 10);
    }
    
    public boolean isShminiAtzeret() {
        return hebrewMonth == 6 && hebrewDay == 22;
    }
    
    public boolean isSimchatTorah() {
        return inIsrael == false && hebrewMonth == 6 && hebrewDay == 23;
    }
    
    public boolean isCholHamoed() {
        if (inIsrael) {
            // 16 to 20 Tishrei or Nisan in Israel, 17 to 20 elsewhere.
            return ((hebrewMonth == 6 && (hebrewDay >= 16 && hebrewDay <= 20)) || (hebrewMonth == 0 && (hebrewDay >= 16 && hebrewDay <= 20)));
        } else {
            return (hebrewMonth == 6 && (hebrewDay >= 17 && hebrewDay <= 20)) || (hebrewMonth == 0 && (hebrewDay >= 17 && hebrewDay <= 20));
        }
    }
    
    public boolean isYomHashoah() {
        // 27 Nisan when Tuesday or Thursday, 26 Nisan when Thursday, 28 Nisan when Monday.
        return hebrewMonth == 0 && ((hebrewDay == 26 && dayOfWeek == 5) || (hebrewDay == 28 && dayOfWeek == 2) || (hebrewDay == 27 && (dayOfWeek != 1 && dayOfWeek != 2 && dayOfWeek != 4 && dayOfWeek != 7 && dayOfWeek !=6)));
    }

    public boolean isShabbatShekalim() {
        if (isTishreiToAdarInLeapYear()) {
            return dayOfWeek == 7 && ((hebrewMonth == 12 && hebrewDay > 24) || (hebrewMonth == 13 && hebrewDay == 1));
        } else {
            return dayOfWeek == 7 && ((hebrewMonth == 10 && hebrewDay > 24) || (hebrewMonth == 11 && hebrewDay == 1));
        }
        
        
    }

    public boolean isShabbatZachor() {
        if (dayOfWeek == 7 && (hebrewMonth == 11 || hebrewMonth == 13)) {
            // The Shabbat before the 14th, in Jerusalem too, where Purim on the 15th may be Shabbat.
            return hebrewDay > 7 && hebrewDay <= 14;
        }
        return false;
    }

    public boolean isShabbatParah() {
        if (dayOfWeek == 7 && (hebrewMonth == 11 || hebrewMonth == 13)) {
            // Parah falls on the Shabbat a week before HaChodesh, 17-23 Adar, in Jerusalem too.
            return hebrewDay > 16 && hebrewDay <= 23;
        }
        return false;
    }

    public boolean isShabbatHachodesh() {
        // 1 Nisan on Shabbat, or a Shabbat after the 23rd of Adar or Adar II.
        if (hebrewMonth == 0 && dayOfWeek == 7 && hebrewDay == 1) {
            return true;
        } else if (dayOfWeek == 7 && (hebrewMonth == 11 || hebrewMonth == 13)) {
            return (hebrewDay > 22 && hebrewDay != 23);
        } 
        
        return false;
    
    }

    public boolean isShabbatHagadol() {
        // Shabbat from 8 to 14 Nisan.
        return (hebrewMonth == 0 && dayOfWeek == 7 && hebrewDay > 7 && hebrewDay <= 14);
    }

    public boolean isShabbatHazon() {
        // Shabbat from 3 to 9 Av; Nachamu below takes 10 to 16 Av.
        return (hebrewMonth == 4 && hebrewDay > 2 && hebrewDay <= 9 && dayOfWeek == 7);
    }

    public boolean isShabbatNachamu() {
        return (hebrewMonth == 4 && hebrewDay > 9 && hebrewDay <= 16 && dayOfWeek == 7);
    }
   
    public List<String> getHolidays() {
        // Full list, including minor days.
        return getHolidays(false);
    }
   
    public List<String> getHolidays(boolean onlyImportantHolidays) {
        
        // Labels are appended in a fixed order, which callers see unchanged.
        List<String> holidays = new ArrayList<String>();
        
        // When onlyImportantHolidays is set, this block and the closing block are skipped; the
        // Sukkot, Chanukah, Tu B'Shvat, Purim, Pesach, Tisha B'Av and Rosh Chodesh checks always
        // run.
        if (onlyImportantHolidays == false) {
        
            if (isErevRoshHashana()) {
                holidays.add("Erev Rosh Hashana");
            }

            if (isRoshHashana()) {
                holidays.add("Rosh Hashana");
            }
        
            if (isFastOfGedalia()) {
                holidays.add("Fast of Gedalia");
            }
        
            if (isErevYomKippur()) {
                holidays.add("Erev Yom Kippur");
            }
        
            if (isYomKippur()) {
                holidays.add("Yom Kippur");
            }
        
            if (isShabbatShuva()) {
                holidays.add(ashkenazi ? "Shabbos Shuva" : "Shabbat Shuva");
            }
        
            if (isErevSukkot()) {
                holidays.add(ashkenazi ? "Erev Succos" : "Erev Sukkot");
            }
        }  

        // Gives at most one Sukkot label; 22 and 21 Tishrei are tested before the generic checks
        // because isSukkot covers them too.
        if (isShminiAtzeret()) {
            holidays.add(ashkenazi ? "Shmini Atzeres" : "Shmini Atzeret");
        } else if (isSimchatTorah()) {
            holidays.add(ashkenazi ? "Simchas Torah" : "Simchat Torah");
        } else if (isHoshanaRabah()) {
            holidays.add("Hoshana Rabah");
        } else if (isSukkot() && isCholHamoed()) {
            holidays.add(ashkenazi ? "Chol Hamoed Succos" : "Chol Hamoed Sukkot");
        } else if (isSukkot()) {
            holidays.add(ashkenazi ? "Succos" : "Sukkot");
        } 
        
        // With onlyImportantHolidays set, 24 Kislev falls to isChanukah, which is false that day,
        // so no label is added.
        if (isChanukahFirstNight() && onlyImportantHolidays == false) {
            holidays.add("Chanukah - 1st Night");
        } else if (isChanukah()) {
            
            int day = 0;
            
            // Day number: 25 Kislev is 1; 1 Tevet is 7 after a 30-day Kislev or 6 after a 29-day
            // one, so 3 Tevet after a short Kislev is 8.
            if (hebrewMonth == 8) {
                day = hebrewDay - 24;
            } else if (!isKislevShort()) {
                day = hebrewDay + 6;
            } else {
                day = (hebrewDay + 6) - 1;
            }
            
            holidays.add("Chanukah - Day " + day);
        }
        
        if (isTuBshvat()) {
            holidays.add("Tu B'Shvat");
        }

        // Purim Katan (14 Adar I) is added only when isPurim is false.
        if (isPurim()) {
            holidays.add("Purim");
        } else if (isPurimKatan()) {
            holidays.add("Purim Katan");
        }

        if (isShushanPurim()) {
            holidays.add("Shushan Purim");
        }		
        // Gives one Pesach label, Chol Hamoed taking precedence.
        if (isPesach() && isCholHamoed()) {
            holidays.add("Chol Hamoed Pesach");
        } else if (isPesach()) {
            holidays.add("Pesach");
        }

        if (isTishaBav()) {
            holidays.add("Tisha B'Av");
        }
        
        if (isRoshChodesh()) {

            int month = 0;
            
            if (hebrewDay == 1) {
                // Day 1 names the current month; day 30 names the next one, for example 30 Tishrei
                // gives Cheshvan.
                month = hebrewMonth;
            } else {
                // On day 30 the next month is named; after Shevat in a leap year that is Adar I.
                month = hebrewMonth + (hebrewMonth == 10 && isTishreiToAdarInLeapYear() ? 2 : 1);
            }
            
            if (!useHebrewNames) {
                // Month names come from the same arrays as getMonthName and getHebrewMonthName.
                holidays.add("Rosh Chodesh " + MONTH_NAMES[month]);
            } else {
                holidays.add("ראש חודש " + HEBREW_MONTH_NAMES[month]);
            }
        }

        if (onlyImportantHolidays == false) {
        
            if (isFastOfTevet()) {
                holidays.add("Fast of Tevet");
            }

            if (isTaanitEsther()) {
                holidays.add(ashkenazi ? "Taanis Esther" : "Taanit Esther");
            }
        
            if (isErevPesach()) {
                holidays.add("Erev Pesach");
            }
        
            if (isYomHaatzmaut()) {
                holidays.add("Yom Ha'Atzmaut");
            }

            if (isYomHashoah()) {
                holidays.add("Yom HaShoah");
            }
        
            if (isPesachSheni()) {
                holidays.add("Pesach Sheni");
            }
        
            if (isLagBaomer()) {
                holidays.add("Lag B'Omer");
            }
        
            if (isYomYerushalayim()) {
                holidays.add("Yom Yerushalayim");
            }
        
            if (isErevShavuot()) {
                holidays.add(ashkenazi ? "Erev Shavuos" : "Erev Shavuot");
            }
        
            if (isShavuot()) {
                holidays.add(ashkenazi ? "Shavuos" : "Shavuot");
            }
        
            if (isFastOfTammuz()) {
                holidays.add("Fast of Tammuz");
            }
                    
            if (isShabbatHazon()) {
                holidays.add(ashkenazi ? "Shabbos Hazon" : "Shabbat Hazon");
            }
        
            if (isShabbatNachamu()) {
                holidays.add(ashkenazi ? "Shabbos Nachamu" : "Shabbat Nachamu");
            }
        
            if (isTuBav()) {
                holidays.add("Tu B'Av");
            }

            if (isShabbatShekalim()) {
                holidays.add(ashkenazi ? "Parshas Shekalim" : "Parshat Shekalim");
            }
            
            if (isShabbatZachor()) {
                holidays.add(ashkenazi ? "Parshas Zachor" : "Parshat Zachor");
            }
            
            if (isShabbatParah()) {
                holidays.add(ashkenazi ? "Parshas Parah" : "Parshat Parah");
            }
            
            if (isShabbatHachodesh()) {
                holidays.add(ashkenazi ? "Parshas HaChodesh" : "Parshat HaChodesh");
            }
            
            if (isShabbatHagadol()) {
                holidays.add(ashkenazi ? "Shabbos HaGadol" : "Shabbat HaGadol");
            }
        }
        
        return holidays;
    }
}
