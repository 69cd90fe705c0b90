/*
 * Runs GeonamesSearch and LocationHelper's elevation lookup against the local server that the
 * class rule starts once for the whole class. search() passes its terms, country IL and language
 * en to searchGeonames and collects the returned names, or none when nothing matched. It polls
 * with ZmanimPushTest.waitFor until a result arrives. The second test feeds a fix without altitude
 * to a helper that requires one and expects the altitude to come from the lookup.
 */
package com.zenrirex.siddurlib;

import static com.zenrirex.siddurlib.ZmanimPushTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zenrirex.location.Location2;
import com.zenrirex.location.LocationHelper;
import com.zenrirex.siddurlib.geonames.GeonamesSearch;
import com.zenrirex.testing.StandInServerProcess;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceLookupTest {

	@ClassRule
	public static StandInServerProcess server = new StandInServerProcess();
	private final Application context = RuntimeEnvironment.getApplication();

	/**
	 * The search answers asynchronously, so the method returns only after waitFor sees an entry in
	 * names.
	 */
	private List<String> search(String... terms) throws InterruptedException {
		final List<String> names = new ArrayList<>();
		GeonamesSearch.searchGeonames(terms, "IL", "en", new GeonamesSearch.SearchCallback<List<Location2>>() {
			@Override
			public void onResults(List<Location2> results) {
				for (Location2 location : results) {
					names.add(location.name);
				}
			}

			@Override
			public void onNoResults() {
				names.add("none");
			}
		});
		waitFor(() -> !names.isEmpty());
		return names;
	}

	@Test
	public void placeSearchFallsBackToItsNextTermAndDropsEastJerusalem() throws InterruptedException {
		// baseUrl is static, so each test points it at this class's server.
		GeonamesSearch.baseUrl = server.baseUrl;
		assertEquals(List.of("Jerusalem, IL"), search("Jerusalem"));
		// the first term's only hit is dropped, so the second term is searched
		assertEquals(List.of("Tel Aviv, IL"), search("East Jerusalem", "Tel Aviv"));
		// When no term has a hit, onNoResults is called instead.
		assertEquals(List.of("none"), search("Atlantis"));
	}

	@Test
	public void elevationLookupFillsAMissingAltitude() throws InterruptedException {
		LocationHelper.elevationBaseUrl = server.baseUrl;
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final List<Location> found = new ArrayList<>();
		LocationHelper helper = new LocationHelper(context).setRequireAltitude(true)
				.setCallback((location, addresses, state, fromCache) -> {
					if (location != null && location.hasAltitude()) {
						found.add(location);
					}
				});
		helper.startSearch();
		// Idling lets the helper register with the location manager before the fix is simulated.
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.77);
		fix.setLongitude(35.21);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		waitFor(() -> !found.isEmpty());
		helper.stopSearch();

		// The fix had no altitude, so this value comes from the elevation lookup.
		assertEquals(786.0, found.get(0).getAltitude(), 1e-9);
	}
}
