package com.zenrirex.siddurlib.geonames;

/**
 * The preference keys SiddurSettings reads, under the names the congregation's settings use.
 */
public class PrefKeys {

	/**
	 * Pairs of name and SiddurSettings key, searched in order, so for a repeated name the first
	 * pair wins.
	 */
	private static final String[][] KEYS = {
			{"tzais_formula", "pref_tzaisFormula"},
			{"zmanim_formula", "pref_zmanim_formula"},
			{"tallis_formula", "tallis_formula"},
			{"tallis_mins", "tallis_mins"},
			{"candlelighting_offset", "pref_candleLightingOffset"},
			{"havdalah_offset", "pref_havdalahOffset"},
			{"is_ashkenazis", "pref_pronunciation"},
	};

	/**
	 * The SiddurSettings key for name; a name without one is its own key.
	 */
	public static String key(String name) {
		for (String[] pair : KEYS) {
			if (pair[0].equals(name)) {
				return pair[1];
			}
		}
		// A null name matches no pair and comes back as null.
		return name;
	}
}
