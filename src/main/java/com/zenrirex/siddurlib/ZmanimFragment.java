/*
 * Builds a day's list of zmanim for a Location2 with KosherJava's ComplexZmanimCalendar, and shows
 * that list for the store's current location. getZmanimTimes sets up the calendar from the place's
 * coordinates, elevation and time zone, and picks the alos, misheyakir and tzais variants from
 * SiddurSettings. It adds each zman in the order of the day through add. onPrepare checks the
 * location, takes today's date from TimeProvider and fills the list with the results, whose
 * toString gives each row's text. The options menu adds a reminders item that opens
 * ZmanimPushListFragment.
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.jewishutil.TimeProvider;
import com.zenrirex.location.Location2;
import com.zenrirex.util.DateFormats;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Today's zmanim for the current location, by the zmanim settings; the options menu leads to the
 * zmanim reminders.
 */
public class ZmanimFragment extends SiddurBaseFragment {

	/**
	 * Read in onPrepare; when true, the Magen Avraham shma and tfila times are added.
	 */
	static final String ARG_KEY_EXTENDED = "ARG_KEY_EXTENDED";
	/**
	 * Milliseconds per minute, used for the fixed-minute offsets from sunset and sunrise.
	 */
	private static final long MINUTE = 60 * 1000L;

	/**
	 * One zman of a day; its text (title and time) is what lists show.
	 */
	public static class ZmanimTime {
		public final String zmanId;
		public final String title;
		private final String text;

		ZmanimTime(String zmanId, String title, Date time, DateFormat timeFormat) {
			this.zmanId = zmanId;
			this.title = title;
			// The text is formatted once here in the format's time zone, so later changes to
			// timeFormat do not alter it.
			this.text = title + "  " + timeFormat.format(time);
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * The zmanim of date at location, in its time zone, by the SiddurSettings formulas (alos,
	 * misheyakir, tzais, candle lighting and havdalah offsets). Candle lighting is listed on days
	 * that have it, havdalah at the end of Shabbat or Yom Tov; extended adds the Magen Avraham
	 * times of the chosen alos. Zmanim that do not occur that day are left out.
	 */
	public static ArrayList<ZmanimTime> getZmanimTimes(Context context, Date date, Location2 location, boolean extended) {
		TimeZone timeZone = getTimeZone(location);
		// A missing elevation counts as 0 and a negative one is clamped to 0; for example, -30 m
		// becomes 0.
		double elevation = location.elevation != null ? Math.max(0, location.elevation) : 0;
		ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation(location.name,
				location.latitude, location.longitude, elevation, timeZone));
		// With this set, the elevation shifts the sunrise- and sunset-based times.
		zc.setUseElevation(true);
		// The date is set before the JewishCalendar is built from this calendar, so both refer to
		// the same day.
		zc.getCalendar().setTime(date);
		zc.setCandleLightingOffset(SiddurSettings.getCandleLightingOffset(context));
		JewishCalendar day = new JewishCalendar(zc.getCalendar());
		// A null inIsrael counts as outside Israel.
		day.setInIsrael(Boolean.TRUE.equals(location.inIsrael));

		// Formula 2 selects the 72-minute alos and the MGA 72-minute times; any other value uses
		// KosherJava's default alos and the 16.1° MGA times.
		boolean alos72 = SiddurSettings.getZmanimFormula(context) == 2;
		Date tzais;
		// Formulas 1–3 add 36, 42 or 45 minutes to sunset, so a 19:30 sunset with formula 2 gives
		// 20:12. Formulas 4 and 8 use KosherJava's 50- and 72-minute tzais. Formulas 6 and 7 use
		// the sun at 9.5° or 6° below the geometric zenith. Any other value, including 5, uses
		// getTzais.
		switch (SiddurSettings.getTzaisFormula(context)) {
			case 1: tzais = AstronomicalCalendar.getTimeOffset(zc.getSunset(), 36 * MINUTE); break;
			case 2: tzais = AstronomicalCalendar.getTimeOffset(zc.getSunset(), 42 * MINUTE); break;
			case 3: tzais = AstronomicalCalendar.getTimeOffset(zc.getSunset(), 45 * MINUTE); break;
			case 4: tzais = zc.getTzais50(); break;
			case 6: tzais = zc.getSunsetOffsetByDegrees(AstronomicalCalendar.GEOMETRIC_ZENITH + 9.5); break;
			case 7: tzais = zc.getSunsetOffsetByDegrees(AstronomicalCalendar.GEOMETRIC_ZENITH + 6); break;
			case 8: tzais = zc.getTzais72(); break;
			default: tzais = zc.getTzais(); break;
		}
		Date misheyakir;
		// Formula 5 subtracts the user's minute setting from sunrise, so 45 minutes before 06:10
		// gives 05:25. Formula 4 uses the sun 10° below the horizon, and unlisted values fall back
		// to 10.2°.
		switch (SiddurSettings.getTallisFormula(context)) {
			case 2: misheyakir = zc.getMisheyakir11Point5Degrees(); break;
			case 3: misheyakir = zc.getMisheyakir11Degrees(); break;
			case 4: misheyakir = zc.getSunriseOffsetByDegrees(AstronomicalCalendar.GEOMETRIC_ZENITH + 10); break;
			case 5: misheyakir = AstronomicalCalendar.getTimeOffset(zc.getSunrise(), -SiddurSettings.getTallisMins(context) * MINUTE); break;
			default: misheyakir = zc.getMisheyakir10Point2Degrees(); break;
		}

		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		// Times are printed in the location's time zone, not the device's.
		timeFormat.setTimeZone(timeZone);
		ArrayList<ZmanimTime> times = new ArrayList<>();
		add(times, context, timeFormat, "alos", R.string.zman_alos, alos72 ? zc.getAlos72() : zc.getAlosHashachar());
		add(times, context, timeFormat, "misheyakir", R.string.zman_misheyakir, misheyakir);
		add(times, context, timeFormat, "sunrise", R.string.zman_sunrise, zc.getSunrise());
		if (extended) {
			add(times, context, timeFormat, "sofZmanShmaMGA", R.string.zman_shma_mga, alos72 ? zc.getSofZmanShmaMGA72Minutes() : zc.getSofZmanShmaMGA16Point1Degrees());
		}
		add(times, context, timeFormat, "sofZmanShma", R.string.zman_shma, zc.getSofZmanShmaGRA());
		if (extended) {
			add(times, context, timeFormat, "sofZmanTfilaMGA", R.string.zman_tfila_mga, alos72 ? zc.getSofZmanTfilaMGA72Minutes() : zc.getSofZmanTfilaMGA16Point1Degrees());
		}
		add(times, context, timeFormat, "sofZmanTfila", R.string.zman_tfila, zc.getSofZmanTfilaGRA());
		add(times, context, timeFormat, "chatzos", R.string.zman_chatzos, zc.getChatzos());
		add(times, context, timeFormat, "minchaGedola", R.string.zman_mincha_gedola, zc.getMinchaGedola());
		add(times, context, timeFormat, "minchaKetana", R.string.zman_mincha_ketana, zc.getMinchaKetana());
		add(times, context, timeFormat, "plagHamincha", R.string.zman_plag, zc.getPlagHamincha());
		// Candle lighting is listed only on days KosherJava marks as having it, using the offset
		// set above.
		if (day.hasCandleLighting()) {
			add(times, context, timeFormat, "candleLighting", R.string.zman_candle_lighting, zc.getCandleLighting());
		}
		add(times, context, timeFormat, "sunset", R.string.zman_sunset, zc.getSunset());
		add(times, context, timeFormat, "tzais", R.string.zman_tzais, tzais);
		// Havdalah is listed only on a day of rest that is not followed by another; the first day
		// of a two-day Yom Tov, for example, gets none. Its time is sunset plus the user's
		// havdalah minutes.
		if (day.isAssurBemelacha() && !day.isTomorrowShabbosOrYomTov()) {
			add(times, context, timeFormat, "havdalah", R.string.zman_havdalah,
					AstronomicalCalendar.getTimeOffset(zc.getSunset(), SiddurSettings.getHavdalahOffset(context) * MINUTE));
		}
		return times;
	}

	private static TimeZone getTimeZone(Location2 location) {
		// A missing zone id falls back to the device's zone; TimeZone.getTimeZone gives GMT for an
		// id it does not recognize.
		return location.timeZoneId != null ? TimeZone.getTimeZone(location.timeZoneId) : TimeZone.getDefault();
	}

	private static void add(ArrayList<ZmanimTime> times, Context context, DateFormat timeFormat, String zmanId, int titleRes, Date time) {
		// Skipping null keeps rows without a time out of the list.
		if (time != null) {
			times.add(new ZmanimTime(zmanId, context.getString(titleRes), time, timeFormat));
		}
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.zmanim);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_zmanim, container, false);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
		super.onPrepare(savedInstanceState, flags);
		setAnalytics(true, "Zmanim");

		TextView locationText = findView(R.id.siddurlib_tv_zmanim_location);
		ListView listView = findView(R.id.siddurlib_list_zmanim);
		Location2 location = getLocationStore().getCurrentLocation();
		// Without a usable location only the message is shown, and the list stays empty.
		if (location == null || !location.isValid()) {
			locationText.setText(R.string.no_location_found);
			return;
		}
		Date date = TimeProvider.now().getTime();
		boolean extended = getArguments() != null && getArguments().getBoolean(ARG_KEY_EXTENDED);
		// Cloned so that setting the time zone does not change the shared DateFormats.fullDate.
		DateFormat dateFormat = (DateFormat) DateFormats.fullDate.clone();
		dateFormat.setTimeZone(getTimeZone(location));
		locationText.setText(location.name + "\n" + dateFormat.format(date));
		listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_simple_row,
				getZmanimTimes(context, date, location, extended)));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_zmanim, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the reminders item is handled here; other items go to the superclass.
		if (item.getItemId() == R.id.menu_reminders) {
			navigateTo(ZmanimPushListFragment.class, null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenName() {
		return "SiddurLib - Zmanim";
	}
}
