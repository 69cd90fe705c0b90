/*
 * Compares ZmanimFragment.getZmanimTimes for Jerusalem against KosherJava's ComplexZmanimCalendar
 * for the same place, elevation and day. Formulas are chosen through the default preferences.
 * time() picks one entry by zmanId and shown() builds the text an entry is expected to show, so
 * each assertion checks both the formula and the formatting.
 */
package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.zenrirex.location.Location2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ZmanimTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private static Location2 jerusalem() {
		Location2 location = new Location2();
		location.name = "Jerusalem";
		location.latitude = 31.76904;
		location.longitude = 35.21633;
		location.elevation = 786.0;
		location.timeZoneId = "Asia/Jerusalem";
		location.inIsrael = true;
		return location;
	}

	/**
	 * Returns null when the list has no entry with that id, and the tests use this to check that a
	 * zman is left out.
	 */
	private static String time(List<ZmanimFragment.ZmanimTime> times, String zmanId) {
		for (ZmanimFragment.ZmanimTime time : times) {
			if (time.zmanId.equals(zmanId)) {
				return time.toString();
			}
		}
		return null;
	}

	private String shown(int titleRes, Date time) {
		DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Jerusalem"));
		// The title and the time are joined by two spaces, with the time in the device's time
		// format and the Jerusalem time zone.
		return context.getString(titleRes) + "  " + format.format(time);
	}

	@Test
	public void zmanimFollowTheChosenFormulas() {
		TimeZone tz = TimeZone.getTimeZone("Asia/Jerusalem");
		GregorianCalendar friday = new GregorianCalendar(tz);
		// Calendar months are 0-based, so this is Friday 17 May 2024 at noon.
		friday.set(2024, 4, 17, 12, 0);
		// Elevation 786 with useElevation matches the elevation of the Location2 passed to the
		// fragment.
		ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation("Jerusalem", 31.76904, 35.21633, 786, tz));
		zc.setUseElevation(true);
		zc.getCalendar().setTime(friday.getTime());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_zmanim_formula", "1")
				.putString("pref_tzaisFormula", "0").putString("tallis_formula", "2")
				.putString("pref_candleLightingOffset", "40").commit();
		List<ZmanimFragment.ZmanimTime> times = ZmanimFragment.getZmanimTimes(context, friday.getTime(), jerusalem(), false);
		assertEquals(shown(R.string.zman_alos, zc.getAlosHashachar()), time(times, "alos"));
		assertEquals(shown(R.string.zman_tzais, zc.getTzais()), time(times, "tzais"));
		assertEquals(shown(R.string.zman_misheyakir, zc.getMisheyakir11Point5Degrees()), time(times, "misheyakir"));
		assertEquals(shown(R.string.zman_sunrise, zc.getSunrise()), time(times, "sunrise"));
		// The reference uses the same 40-minute candle-lighting offset as the preference.
		zc.setCandleLightingOffset(40);
		assertEquals(shown(R.string.zman_candle_lighting, zc.getCandleLighting()), time(times, "candleLighting"));
		// Neither havdalah nor the MGA shema time is listed under these settings.
		assertEquals(null, time(times, "havdalah"));
		assertEquals(null, time(times, "sofZmanShmaMGA"));

		// Formula 2 and tzais formula 8 switch to the 72-minute times and add the MGA shema time.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_zmanim_formula", "2")
				.putString("pref_tzaisFormula", "8").commit();
		times = ZmanimFragment.getZmanimTimes(context, friday.getTime(), jerusalem(), true);
		assertEquals(shown(R.string.zman_alos, zc.getAlos72()), time(times, "alos"));
		assertEquals(shown(R.string.zman_tzais, zc.getTzais72()), time(times, "tzais"));
		assertEquals(shown(R.string.zman_shma_mga, zc.getSofZmanShmaMGA72Minutes()), time(times, "sofZmanShmaMGA"));
		// Checks that the two settings give different times, so the earlier assertions could not
		// pass under the wrong formula.
		assertTrue(!zc.getAlos72().equals(zc.getAlosHashachar()) && !zc.getTzais72().equals(zc.getTzais()));
	}
}
