/*
 * Reads app settings from the default shared preferences and turns them into typed values,
 * repairing entries that cannot be read as expected. On failure, the boolean, integer and list
 * readers fall back to a default and usually write the repaired value back, so the next read takes
 * the plain path. List-backed integers go through getListPref, which checks the stored string
 * against a resource array of allowed values, and then through getIntListPref, which parses it.
 * createCalendarSettings gathers several of these readers into a JewishCalendar set up for
 * location, pronunciation and language.
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrirex.jewishutil.JewishCalendar;
import com.zenrirex.util.Logger;

import java.util.Arrays;
import java.util.Locale;

public class SiddurSettings {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isUserLoggedIn(Context context) {
		return getBooleanPref(context, "is_user_logged_in", false);
	}

	public static void setUserLoggedIn(Context context, boolean loggedIn) {
		getPrefs(context).edit().putBoolean("is_user_logged_in", loggedIn)
				.apply();
	}

	/**
	 * Override value 1 forces Hebrew and 0 follows the device locale, where Java reports Hebrew as
	 * "iw". Any other value gives false.
	 */
	public static boolean isHebrewLanguage(Context context) {
		int override = getIntListPref(context,
				"pref_overrideLanguage", R.string.pref_overrideLanguage_default,
				R.array.pref_overrideLanguage_values);
		return override == 1 || (override == 0 && Locale.getDefault().getLanguage().equals("iw"));
	}

	public static int getPosek(Context context) {
		return getIntListPref(context, "pref_posek",
				R.string.pref_posek_default, R.array.pref_posek_values);
	}

	public static int getZmanimFormula(Context context) {
		return getIntListPref(context, "pref_zmanim_formula",
				R.string.pref_zmanim_formula_default,
				R.array.pref_zmanim_formula_values);
	}

	public static boolean isInIsrael(Context context) {
		return getBooleanPref(context, "pref_inIsrael", false);
	}

	public static boolean isInJerusalem(Context context) {
		return getBooleanPref(context, "pref_inJerusalem", false);
	}

	public static int getHavdalahOffset(Context context) {
		return getIntPref(context, "pref_havdalahOffset",
				R.string.pref_havdalahOffset_default);
	}

	public static int getTzaisFormula(Context context) {
		return getIntListPref(
				context,
				"pref_tzaisFormula",
				R.string.pref_tzaisFormula_default,
				R.array.pref_tzaisFormula_values);
	}

	public static int getRTamFormula(Context context) {
		return getIntListPref(
				context,
				"pref_rTamFormula",
				R.string.pref_rTamFormula_default,
				R.array.pref_rTamFormula_values);
	}

	public static int getCandleLightingOffset(Context context) {
		return getIntPref(context, "pref_candleLightingOffset",
				R.string.pref_candleLightingOffset_default);
	}

	public static int getTallisFormula(Context context) {
		return getIntListPref(context,"tallis_formula",
				R.string.pref_tallis_formula_default, R.array.pref_tallis_formula_values);
	}

	public static int getTallisMins(Context context) {
		return getIntPref(context, "tallis_mins",
				R.string.pref_tallis_mins_default);
	}

	/**
	 * True only when the stored list value is 0. createCalendarSettings uses this result as the
	 * Ashkenazi flag.
	 */
	public static boolean isPronunciationDefault(Context context) {
		return getIntListPref(context, "pref_pronunciation",
				R.string.pref_pronunciation_default, R.array.pref_pronunciation_values) == 0;
	}

	/**
	 * getBoolean throws when the key holds another type. In that case the value is read again as a
	 * string and parsed. The result, or defaultValue if that also fails, is then stored as a real
	 * boolean so later reads succeed directly.
	 */
	public static boolean getBooleanPref(Context context, String key,
			boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = getPrefs(context).getBoolean(key, defaultValue);
		} catch (Exception e1) {
			Logger.logWarning("SiddurSettings", key
					+ " Pref not stored as boolean", e1);
			// Try as string
			try {
				String strValue = getPrefs(context).getString(key, null);
				if (strValue != null) {
					value = SiddurSettings.parseBoolean(strValue);
				}
			} catch (Exception e2) {
				Logger.logError("SiddurSettings", key
						+ " Pref not stored as parsable string, falling back",
						e2, true);
			}

			getPrefs(context).edit().putBoolean(key, value).apply();
		}

		return value;
	}

	/**
	 * The value is kept as a string and parsed. A missing key also takes the fallback path,
	 * because parsing null throws. The fallback parses the default resource, keeps 0 if that
	 * fails, and writes the result back as a string.
	 */
	public static int getIntPref(Context context, String key, int defaultResId) {
		int value = 0;
		try {
			value = Integer.valueOf(getPrefs(context).getString(key, null));
		} catch (Exception e1) {
			try {
				value = Integer.valueOf(context.getString(defaultResId, "0"));
			} catch (Exception e2) {
				Logger.logError("SiddurSettings", key
						+ " Default not found or not integer", e2, true);
			}

			Logger.logError("SiddurSettings", key
					+ " Pref not stored as parsable string, falling back", e1,
					true);
			getPrefs(context).edit().putString(key, Integer.toString(value))
					.apply();
		}
		return value;
	}

	/**
	 * Returns the stored string only if it appears in the allowed-values array. Otherwise the
	 * default is stored and returned. For example, a stored "5" against values {"0","1","2"} is
	 * replaced by the default. The default itself is not checked against the array. Returns null
	 * when the array cannot be loaded.
	 */
	public static String getListPref(Context context, String key,
			int defaultResId, int valuesResId) {
		String[] values;
		try {
			values = context.getResources().getStringArray(valuesResId);
		} catch (Exception e) {
			Logger.logError("SiddurSettings", key + " values array not found", e, true);
			return null;
		}

		String defaultValue = context.getString(defaultResId);
		String currentValue = getPrefs(context).getString(key,
				defaultValue);

		if (Arrays.asList(values).indexOf(currentValue) == -1) {
			Logger.logMessage("SiddurSettings", key + " Current value not found", true);
			getPrefs(context).edit().putString(key, defaultValue).apply();
			return defaultValue;
		}

		return currentValue;
	}

	public static int getIntListPref(Context context, String key,
			int defaultResId, int valuesResId) {
		// A null from getListPref makes the parse below throw, so it lands in the default path.
		String stringPref = getListPref(context, key, defaultResId, valuesResId);
		int value;
		try {
			value = Integer.valueOf(stringPref);
		} catch (Exception e1) {
			Logger.logError("SiddurSettings", key
					+ " Pref not stored as parsable integer", e1, true);

			// If the default does not parse either, 0 is returned and nothing is written.
			value = 0;
			String defaultStringValue = context.getString(defaultResId);
			try {
				value = Integer.valueOf(defaultStringValue);
				getPrefs(context).edit()
						.putString(key, defaultStringValue).apply();
			} catch (Exception e) {
				Logger.logError("SiddurSettings", key
						+ " Default not found or not integer", e, true);
			}
		}

		return value;
	}

	/**
	 * Case-insensitive. Only "1", "y", "yes" and "true" give true; null and every other string
	 * give false.
	 */
	public static boolean parseBoolean(String str) {
		if (str == null) {
			return false;
		}
		str = str.toLowerCase(Locale.US);
		return str.equals("1") || str.equals("y") || str.equals("yes")
				|| str.equals("true");
	}

	/**
	 * Builds a new calendar on each call, reading the four preferences at that moment.
	 */
	public static JewishCalendar createCalendarSettings(Context context) {

		JewishCalendar cal = new JewishCalendar();
		cal.setInIsrael(isInIsrael(context));
		cal.setInJerusalem(isInJerusalem(context));
		cal.setAshkenazi(isPronunciationDefault(context));
		cal.setUseHebrewNames(isHebrewLanguage(context));

		return cal;
	}
}
