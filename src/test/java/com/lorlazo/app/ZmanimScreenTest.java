/*
 * Drives the running app through the zmanim screen and its reminders, checking both what the
 * screens show and what the reminders endpoint on the server stores. Before each test, the static
 * base URLs of SiddurApi and GeonamesSearch are pointed at server.baseUrl. Helpers settle the UI
 * before they find views or tap menu items, and wait until the reminder list has an adapter. The
 * reminders helper reads and posts that endpoint directly with HttpURLConnection, so a test can
 * seed reminders or check what a tap saved.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlazo.app1122.R;
import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.RegistrationFragment;
import com.zenrirex.siddurlib.SiddurSettings;
import com.zenrirex.siddurlib.ZmanimFragment;
import com.zenrirex.siddurlib.ZmanimPushListFragment;
import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.siddurlib.geonames.GeonamesSearch;
import com.zenrirex.util.DateFormats;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * The zmanim screen and its reminders, opened from the home screen's tile, with menu taps going
 * through the activity's menu.
 */
public class ZmanimScreenTest extends RunningApp {

    @Before
    public void pointSiddurAtServer() {
        // The siddur API sits under the siddur/ path of the same server while place search uses
        // its root; both fields are static, so they are set again before every test.
        SiddurApi.baseUrl = server.baseUrl + "siddur/";
        GeonamesSearch.baseUrl = server.baseUrl;
    }

    private <T extends View> T view(int id) {
        // Settling first lets queued UI work finish, so the lookup sees the screen the last action
        // opened rather than the one before it.
        settle();
        return activity.findViewById(id);
    }

    private void tapMenu(int id) {
        // Settling on both sides makes the click act on the current screen and leaves any screen
        // it opens in place when the method returns.
        settle();
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    private ListView reminderList() {
        // Checking the fragment alone could hand back a ListView with no adapter yet; the list
        // counts as ready only when both hold.
        await(() -> activity.getCurrentFragment() instanceof ZmanimPushListFragment
                && ((ListView) view(R.id.listView)).getAdapter() != null);
        return view(R.id.listView);
    }

    private String reminders(String body) throws Exception {
        // The query carries the user id SiddurApi gives for this activity, so reads and posts here
        // touch the same reminders the app loads.
        URL url = new URL(server.baseUrl + "siddur/reminders?userId=" + SiddurApi.getUserId(activity));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A null body makes a plain GET; writing a body after setDoOutput(true) makes
        // HttpURLConnection send a POST instead.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes next() throw NoSuchElementException.
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private JSONArray serverReminders() throws Exception {
        // A GET with no body lists the user's reminders, which the server returns under data.
        return new JSONObject(reminders(null)).getJSONArray("data");
    }

    @Test
    public void theZmanimScreenShowsTheCongregationsPlaceOnItsOwnDateThoughTheDeviceHasAFix() {
        Context context = RuntimeEnvironment.getApplication();
        // With both location permissions granted and GPS enabled, the device has a real fix, so
        // the header must show the stored place in spite of it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.76904);
        fix.setLongitude(35.21633);
        // Stamping the fix with the current time keeps it from being an old reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);

        // The device's zone, where the shared date format formats, is one whose date is not the place's.
        TimeZone place = TimeZone.getTimeZone("America/New_York");
        // The shared formatter's zone is saved here so the finally block can put it back.
        TimeZone deviceZone = DateFormats.fullDate.getTimeZone();
        // From 6:00 on in New York the date at UTC+14 is already the next day (6:00 EST is 11:00
        // UTC, 01:00 there). Before 6:00 it is still the previous day at Etc/GMT+12, which is
        // UTC−12 (5:00 EDT is 09:00 UTC, 21:00 there). Either way the two dates differ.
        DateFormats.fullDate.setTimeZone(TimeZone.getTimeZone(
                Calendar.getInstance(place).get(Calendar.HOUR_OF_DAY) >= 6 ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            start(null);
            // Sending the fix again after start, stamped now, means a fix also arrives while the
            // app is running, not only before it launched.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            clickTile("Zmanim");
            Date now = new Date();
            // The clone keeps the shared pattern but takes the place's zone, leaving the shared
            // formatter's zone untouched.
            DateFormat placeDate = (DateFormat) DateFormats.fullDate.clone();
            placeDate.setTimeZone(place);
            // If the two dates matched, the header check below could not tell which zone was used.
            assertNotEquals(DateFormats.fullDate.format(now), placeDate.format(now));
            assertEquals("Brooklyn, NY\n" + placeDate.format(now), ((TextView) find(R.id.siddurlib_tv_zmanim_location)).getText().toString());
        } finally {
            // Restoring in finally keeps the odd zone out of later tests even when an assertion
            // fails.
            DateFormats.fullDate.setTimeZone(deviceZone);
        }

        // The list must match, item by item as strings, what getZmanimTimes computes for the
        // stored location and today. The size bound stops two empty lists from passing.
        Location2 location = activity.getSiddurLib().getLocationStore().getCurrentLocation();
        ListAdapter adapter = ((ListView) find(R.id.siddurlib_list_zmanim)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(adapter.getItem(i).toString());
        }
        List<String> expected = new ArrayList<>();
        for (ZmanimFragment.ZmanimTime time : ZmanimFragment.getZmanimTimes(activity, new Date(), location, false)) {
            expected.add(time.toString());
        }
        assertEquals("Brooklyn, NY", location.name);
        assertEquals(expected, shown);
        assertTrue(shown.size() >= 11);
    }

    @Test
    public void anUnregisteredUserRegistersThenSeesTheServersReminders() throws Exception {
        start(null);
        clickTile("Zmanim");
        // With no registered user the reminders menu opens registration, and the hidden skip
        // button leaves registering as the only way on.
        tapMenu(R.id.menu_reminders);
        assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);
        assertEquals(View.GONE, view(R.id.siddurlib_btn_skip).getVisibility());

        view(R.id.siddurlib_btn_register).performClick();
        await(() -> activity.getCurrentFragment() instanceof ZmanimFragment);
        assertTrue(SiddurSettings.isUserLoggedIn(activity));

        // The reminder is posted straight to the server before the second tap, so the list can
        // only show it by loading from there.
        reminders("{\"title\": \"Sunset\", \"locationName\": \"Monsey\"}");
        tapMenu(R.id.menu_reminders);
        ListView list = reminderList();
        assertEquals(1, list.getAdapter().getCount());
        // A row reads as the title, a dash, then the location name.
        assertEquals("Sunset - Monsey", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }

    @Test
    public void aReminderIsAddedEditedAndDeletedOncePerTap() throws Exception {
        start(null);
        // Registering through the API skips the registration screen, so the reminders menu opens
        // the list directly.
        SiddurApi.register(activity, response -> SiddurSettings.setUserLoggedIn(activity, true));
        await(() -> SiddurSettings.isUserLoggedIn(activity));
        clickTile("Zmanim");
        tapMenu(R.id.menu_reminders);
        reminderList();

        tapMenu(R.id.menu_add);
        view(R.id.siddurlib_tv_location).performClick();
        EditText search = view(R.id.siddurlib_et_search);
        search.setText("Jerusalem");
        // The search action starts the place search; once results are bound, the first one is
        // chosen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> ((ListView) view(R.id.siddurlib_list_locations)).getAdapter() != null);
        ((ListView) view(R.id.siddurlib_list_locations)).performItemClick(null, 0, 0);
        assertEquals("Jerusalem, IL", ((TextView) view(R.id.siddurlib_tv_location)).getText().toString());
        tapMenu(R.id.menu_done);
        // Tapping the first row reopens the saved reminder in the editor for the edits that
        // follow.
        reminderList().performItemClick(null, 0, 0);
        // A new reminder defaults to zman alos on all seven days, 0 to 6, with no offset.
        assertEquals(1, serverReminders().length());
        JSONObject saved = serverReminders().getJSONObject(0);
        assertEquals("alos", saved.getString("zmanId"));
        assertEquals("Jerusalem, IL", saved.getString("locationName"));
        assertEquals("0,1,2,3,4,5,6", saved.getString("days"));
        assertEquals(0, saved.getInt("offsetMinutes"));

        view(R.id.siddurlib_tv_days).performClick();
        settle();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // All seven days start checked, so tapping positions 0, 2, 4, 5 and 6 clears them and
        // leaves 1 and 3.
        for (int day : new int[] { 0, 2, 4, 5, 6 }) {
            days.getListView().performItemClick(null, day, day);
        }
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) view(R.id.siddurlib_spinner_mins_before)).setSelection(1);
        tapMenu(R.id.menu_done);
        reminderList().performItemClick(null, 0, 0);
        // There is still one reminder, so Done updated the existing one instead of adding a
        // second.
        assertEquals(1, serverReminders().length());
        saved = serverReminders().getJSONObject(0);
        assertEquals("1,3", saved.getString("days"));
        assertEquals(-15, saved.getInt("offsetMinutes"));

        tapMenu(R.id.menu_delete);
        reminderList();
        assertEquals(View.VISIBLE, view(R.id.cardNoResults).getVisibility());
        assertEquals(0, serverReminders().length());
        // The latest dialog is still the days dialog, so deleting opened no dialog of its own.
        assertEquals(days, ShadowAlertDialog.getLatestAlertDialog());
    }
}
