package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
	public void readsWhatTheCongregationSettingsWrite() {
		// as the app writes them: getTzais72, getAlos72, tallis 45 minutes, offsets 20/50, Sephardi
		prefs.edit().putString(PrefKeys.key("tzais_formula"), "8")
				.putString(PrefKeys.key("zmanim_formula"), "2")
				.putString(PrefKeys.key("tallis_mins"), "45")
				.putString(PrefKeys.key("tallis_formula"), "5")
				.putString(PrefKeys.key("candlelighting_offset"), "20")
				.putString(PrefKeys.key("havdalah_offset"), "50")
				.putString(PrefKeys.key("is_ashkenazis"), "1").commit();

		assertEquals(8, SiddurSettings.getTzaisFormula(context));
		assertEquals(2, SiddurSettings.getZmanimFormula(context));
		assertEquals(45, SiddurSettings.getTallisMins(context));
		assertEquals(5, SiddurSettings.getTallisFormula(context));
		assertEquals(20, SiddurSettings.getCandleLightingOffset(context));
		assertEquals(50, SiddurSettings.getHavdalahOffset(context));
		assertFalse(SiddurSettings.isPronunciationDefault(context));
		assertFalse(SiddurSettings.createCalendarSettings(context).ashkenazi);
	}

	@Test
	public void repairsWrongTypedAndUnknownValues() {
		prefs.edit().putInt(PrefKeys.key("havdalah_offset"), 50)
				.putString(PrefKeys.key("tzais_formula"), "12")
				.putString(PrefKeys.key("is_ashkenazis"), "0").commit();

		assertEquals(42, SiddurSettings.getHavdalahOffset(context));
		assertEquals("42", prefs.getString("pref_havdalahOffset", null));
		assertEquals(0, SiddurSettings.getTzaisFormula(context));
		assertEquals("0", prefs.getString("pref_tzaisFormula", null));
		assertTrue(SiddurSettings.isPronunciationDefault(context));
	}
}
