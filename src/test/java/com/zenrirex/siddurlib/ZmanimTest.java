package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.zenrirex.data.LocationStore;
import com.zenrirex.jewishutil.TimeProvider;
import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.db.Tables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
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

	private static Date time(List<ZmanimFragment.ZmanimTime> times, String zmanId) {
		for (ZmanimFragment.ZmanimTime time : times) {
			if (time.zmanId.equals(zmanId)) {
				return time.time;
			}
		}
		return null;
	}

	@Test
	public void zmanimFollowTheChosenFormulas() {
		TimeZone tz = TimeZone.getTimeZone("Asia/Jerusalem");
		GregorianCalendar friday = new GregorianCalendar(tz);
		friday.set(2024, 4, 17, 12, 0);
		ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation("Jerusalem", 31.76904, 35.21633, 786, tz));
		zc.setUseElevation(true);
		zc.getCalendar().setTime(friday.getTime());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_zmanim_formula", "1")
				.putString("pref_tzaisFormula", "0").putString("tallis_formula", "2")
				.putString("pref_candleLightingOffset", "40").commit();
		List<ZmanimFragment.ZmanimTime> times = ZmanimFragment.getZmanimTimes(context, friday.getTime(), jerusalem(), false);
		assertEquals(zc.getAlosHashachar(), time(times, "alos"));
		assertEquals(zc.getTzais(), time(times, "tzais"));
		assertEquals(zc.getMisheyakir11Point5Degrees(), time(times, "misheyakir"));
		assertEquals(zc.getSunrise(), time(times, "sunrise"));
		zc.setCandleLightingOffset(40);
		assertEquals(zc.getCandleLighting(), time(times, "candleLighting"));
		assertEquals(null, time(times, "havdalah"));
		assertEquals(null, time(times, "sofZmanShmaMGA"));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_zmanim_formula", "2")
				.putString("pref_tzaisFormula", "8").commit();
		times = ZmanimFragment.getZmanimTimes(context, friday.getTime(), jerusalem(), true);
		assertEquals(zc.getAlos72(), time(times, "alos"));
		assertEquals(zc.getTzais72(), time(times, "tzais"));
		assertEquals(zc.getSofZmanShmaMGA72Minutes(), time(times, "sofZmanShmaMGA"));
		assertTrue(!zc.getAlos72().equals(zc.getAlosHashachar()) && !zc.getTzais72().equals(zc.getTzais()));
	}

	@Test
	public void screenListsTheCurrentLocationsZmanim() {
		new LocationStore(Tables.rb_location.getTableName()).save(context, jerusalem());
		TestSiddurActivity activity = Robolectric.setupActivity(TestSiddurActivity.class);
		activity.showFragmentInstance(activity.getContainerId(), ZmanimScreens.createZmanim(false), null);
		ShadowLooper.idleMainLooper();

		ListAdapter adapter = ((ListView) activity.findViewById(R.id.siddurlib_list_zmanim)).getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(adapter.getItem(i).toString());
		}
		List<String> expected = new ArrayList<>();
		for (ZmanimFragment.ZmanimTime time : ZmanimFragment.getZmanimTimes(activity, TimeProvider.now().getTime(), jerusalem(), false)) {
			expected.add(time.toString());
		}
		assertEquals(expected, shown);
		assertTrue(shown.size() >= 12);
	}
}
