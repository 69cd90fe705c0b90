/*
 * Checks that the SiddurSettings getters repair stored values that have the wrong type or unknown
 * content. They also write the repaired value back as a string.
 */
package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrirex.siddurlib.geonames.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SiddurSettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void repairsWrongTypedAndUnknownValues() {
		// The offset is stored as an int where a string is read, and the tzais formula holds a
		// number the getter turns into 0.
		prefs.edit().putInt(PrefKeys.key("havdalah_offset"), 50)
				.putString(PrefKeys.key("tzais_formula"), "12")
				.putString(PrefKeys.key("is_ashkenazis"), "0").commit();

		assertEquals(42, SiddurSettings.getHavdalahOffset(context));
		// The repair is written back, so later reads see the string 42.
		assertEquals("42", prefs.getString("pref_havdalahOffset", null));
		assertEquals(0, SiddurSettings.getTzaisFormula(context));
		assertEquals("0", prefs.getString("pref_tzaisFormula", null));
		assertTrue(SiddurSettings.isPronunciationDefault(context));
	}
}
