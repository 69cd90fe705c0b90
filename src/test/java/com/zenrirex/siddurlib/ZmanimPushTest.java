package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.siddurlib.geonames.GeonamesSearch;
import com.zenrirex.testing.StandInServerProcess;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZmanimPushTest {

	@ClassRule
	public static StandInServerProcess server = new StandInServerProcess();
	private TestSiddurActivity activity;

	@Before
	public void setUp() {
		SiddurApi.baseUrl = server.baseUrl + "siddur/";
		GeonamesSearch.baseUrl = server.baseUrl;
		activity = Robolectric.setupActivity(TestSiddurActivity.class);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private <T extends View> T view(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(id);
	}

	private ListView waitForList() throws InterruptedException {
		waitFor(() -> activity.getCurrentFragment() instanceof ZmanimPushListFragment
				&& ((ListView) view(R.id.listView)).getAdapter() != null);
		return view(R.id.listView);
	}

	private void select(int menuItemId) {
		shadowOf(Looper.getMainLooper()).idle();
		activity.getCurrentFragment().onOptionsItemSelected(new RoboMenuItem(menuItemId));
	}

	private String reminders(String body) throws Exception {
		URL url = new URL(server.baseUrl + "siddur/reminders?userId=" + SiddurApi.getUserId(activity));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private JSONArray serverReminders() throws Exception {
		return new JSONObject(reminders(null)).getJSONArray("data");
	}

	@Test
	public void unregisteredUserRegistersThenSeesTheServersReminders() throws Exception {
		activity.showFragmentInstance(activity.getContainerId(), new ZmanimPushListFragment(), null);
		assertEquals(View.GONE, view(R.id.siddurlib_btn_skip).getVisibility());
		assertTrue(activity.getCurrentFragment() instanceof RegistrationFragment);

		view(R.id.siddurlib_btn_register).performClick();
		waitFor(() -> activity.getCurrentFragment() instanceof ZmanimFragment);
		assertTrue(SiddurSettings.isUserLoggedIn(activity));

		reminders("{\"title\": \"Sunset\", \"locationName\": \"Monsey\"}");
		select(R.id.menu_reminders);
		ListView list = waitForList();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Sunset - Monsey", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
	}

	@Test
	public void addsEditsAndDeletesAReminderAtASearchedPlace() throws Exception {
		SiddurApi.register(activity, "", "", response -> SiddurSettings.setUserLoggedIn(activity, true));
		waitFor(() -> SiddurSettings.isUserLoggedIn(activity));
		activity.showFragmentInstance(activity.getContainerId(), new ZmanimPushListFragment(), null);
		waitForList();

		select(R.id.menu_add);
		view(R.id.siddurlib_tv_location).performClick();
		EditText search = view(R.id.siddurlib_et_search);
		search.setText("Jerusalem");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ((ListView) view(R.id.siddurlib_list_locations)).getAdapter() != null);
		((ListView) view(R.id.siddurlib_list_locations)).performItemClick(null, 0, 0);
		assertEquals("Jerusalem, IL", ((TextView) view(R.id.siddurlib_tv_location)).getText().toString());
		select(R.id.menu_done);
		waitForList().performItemClick(null, 0, 0);
		JSONObject saved = serverReminders().getJSONObject(0);
		assertEquals("alos", saved.getString("zmanId"));
		assertEquals("Jerusalem, IL", saved.getString("locationName"));
		assertEquals("0,1,2,3,4,5,6", saved.getString("days"));
		assertEquals(0, saved.getInt("offsetMinutes"));

		view(R.id.siddurlib_tv_days).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		for (int day : new int[] { 0, 2, 4, 5, 6 }) {
			days.getListView().performItemClick(null, day, day);
		}
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) view(R.id.siddurlib_spinner_mins_before)).setSelection(1);
		select(R.id.menu_done);
		waitForList().performItemClick(null, 0, 0);
		saved = serverReminders().getJSONObject(0);
		assertEquals("1,3", saved.getString("days"));
		assertEquals(-15, saved.getInt("offsetMinutes"));

		select(R.id.menu_delete);
		waitForList();
		assertEquals(View.VISIBLE, view(R.id.cardNoResults).getVisibility());
		assertEquals(0, serverReminders().length());
	}

	@Test
	public void serverErrorReachesTheHost() throws Exception {
		SiddurSettings.setUserLoggedIn(activity, true);
		activity.showFragmentInstance(activity.getContainerId(), new ZmanimPushListFragment(), null);
		waitFor(() -> !activity.errors.isEmpty());
		assertEquals("unknown user", activity.errors.get(0));
	}
}
