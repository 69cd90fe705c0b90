/*
 * Checks that an ActivityModuleSiddurLib in device-location mode replaces the saved place with a
 * device fix. It must also return to the saved place when switched to mode 1. A place is saved in
 * the rb_location table before TestSiddurActivity starts, and the fix comes through Robolectric's
 * shadow LocationManager. The activity's loading list shows the search starting and finishing.
 */
package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zenrirex.data.LocationStore;
import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.db.Tables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityModuleSiddurLibTest {

	private final Application context = RuntimeEnvironment.getApplication();

	private static Location2 place() {
		Location2 location = new Location2();
		location.name = "Shul";
		location.latitude = 31.76904;
		location.longitude = 35.21633;
		return location;
	}

	@Test
	public void deviceLocationModeUsesLocationHelper() throws InterruptedException {
		// Saved before the activity is created, so the module starts with this place as current.
		new LocationStore(Tables.rb_location.getTableName()).save(context, place());
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		TestSiddurActivity activity = Robolectric.setupActivity(TestSiddurActivity.class);
		LocationStore store = activity.getSiddurLib().getLocationStore();
		assertEquals("Shul", store.getCurrentLocation().name);

		// Runs the work the activity posted during setup before the fix is simulated.
		ShadowLooper.idleMainLooper();
		shadowOf(locationManager).simulateLocation(fix);
		// the address lookup runs on a background thread
		for (int i = 0; i < 50 && activity.loading.size() < 2; i++) {
			// Up to 50 passes of 100 ms each, until loading has recorded both the start and the
			// end of the search.
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		Location2 current = store.getCurrentLocation();
		assertEquals(40.7128, current.latitude, 1e-9);
		// The device fix replaces the saved place and is flagged as the current location.
		assertTrue(current.isCurrentLocation);
		assertEquals(Boolean.TRUE, activity.loading.get(0));
		assertEquals(Boolean.FALSE, activity.loading.get(activity.loading.size() - 1));

		activity.getSiddurLib().setLocationMode(1);
		assertEquals("Shul", store.getCurrentLocation().name);
	}
}
