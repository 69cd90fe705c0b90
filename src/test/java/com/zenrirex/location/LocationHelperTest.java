/*
 * Drives LocationHelper through Robolectric's shadow LocationManager and a shadowed Geocoder,
 * recording each callback it makes. Each test builds helpers with helper(), starts a search and
 * feeds a fix with simulateLocation. It then polls with waitFor until the callback lands, because
 * part of the helper's work runs off the main thread. One test also checks that a successful
 * search is saved and that both loadSavedLocation and a later failed search return it. Other tests
 * cover the timeout, a geocoder with no answer, stopping before connecting, an empty permission
 * result and formatAddress.
 */
package com.zenrirex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Play services are absent under Robolectric, so every search here takes the platform fallback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.DeviceGeocoder.class)
public class LocationHelperTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * states, fixes and cached grow together, one entry per callback, so the same index in each
     * describes the same call.
     */
    private final List<LocationHelper.SearchState> states = new ArrayList<>();
    private final List<Location> fixes = new ArrayList<>();
    private final List<Boolean> cached = new ArrayList<>();
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        // Both permissions, location and both providers are switched on so that a search can
        // start, and single tests take them away again.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, Springfield");
        address.setLocality("Springfield");
        address.setLatitude(40.5);
        address.setLongitude(-74.25);
        // The single address carries the coordinates of the fix the tests simulate. setUp assigns
        // it again before every test, so a test that clears it does not affect the next one.
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    @Test
    public void platformFixGetsItsAddressAndIsSavedForLaterSearches() {
        LocationHelper helper = helper().setNeedAddress(true);
        helper.startSearch();
        // simulateLocation reaches only registered listeners, so the fix is sent after the helper
        // has registered one.
        waitFor(() -> !locations.getRequestLocationUpdateListeners().isEmpty());
        locations.simulateLocation(fix(40.5, -74.25));
        // The result is delivered after the address lookup, which runs on another thread.
        waitFor(() -> !states.isEmpty());
        assertEquals(LocationHelper.SearchState.SUCCESS, states.get(0));
        assertEquals("Springfield", helper.getAddresses().get(0).getLocality());
        helper.stopSearch();

        // This reads the saved result back from storage through the context, not from the helper.
        LocationHelper.LocationResult saved = LocationHelper.loadSavedLocation(context);
        assertEquals(40.5, saved.location.getLatitude(), 1e-9);
        assertEquals(-74.25, saved.location.getLongitude(), 1e-9);
        assertEquals("Springfield", saved.address.getLocality());
        assertEquals("1 Main St, Springfield", saved.address.getAddressLine(0));

        // Without permission a search fails at once, handing over the saved fix as cached.
        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Coarse permission stays granted, yet losing the fine one alone is enough to make the
        // search fail.
        states.clear();
        helper().startSearch();
        // The failure is reported inside startSearch itself, with no polling needed.
        assertEquals(Collections.singletonList(LocationHelper.SearchState.FAILED), states);
        assertEquals(40.5, fixes.get(fixes.size() - 1).getLatitude(), 1e-9);
        assertTrue(cached.get(cached.size() - 1));
    }

    @Test
    public void searchWithoutFixFailsAtTheTimeout() {
        // With a five-second timeout, idling the main looper for five seconds of its clock fires
        // it.
        LocationHelper helper = helper().setTimeoutSeconds(5);
        helper.startSearch();
        waitFor(() -> !locations.getRequestLocationUpdateListeners().isEmpty());
        assertEquals(LocationHelper.SearchState.SEARCHING, helper.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LocationHelper.SearchState.FAILED, helper.getState());
        assertEquals(Collections.singletonList(LocationHelper.SearchState.FAILED), states);
        // The failure callback carries no location.
        assertNull(fixes.get(0));
    }

    @Test
    public void fixWithoutAnyGeocoderMatchIsStillReported() {
        DeviceGeocoder.answer = null;
        LocationHelper helper = helper().setNeedAddress(true);
        helper.startSearch();
        waitFor(() -> !locations.getRequestLocationUpdateListeners().isEmpty());
        locations.simulateLocation(fix(40.5, -74.25));
        waitFor(() -> !states.isEmpty());
        assertEquals(LocationHelper.SearchState.SUCCESS, states.get(0));
        // With no geocoder match the address list is null, not empty, while the fix still counts
        // as a success.
        assertNull(helper.getAddresses());
        helper.stopSearch();
    }

    @Test
    public void searchStoppedWhileConnectingStartsNothingLater() throws InterruptedException {
        LocationHelper helper = helper();
        helper.startSearch();
        helper.stopSearch();
        // The sleep gives the background connection attempt time to finish, and the idle runs
        // whatever it posted. A stopped helper must not register a listener from that work.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
        assertEquals(LocationHelper.SearchState.STOPPED, helper.getState());

        // The same helper can start again after such a stop.
        helper.startSearch();
        waitFor(() -> !locations.getRequestLocationUpdateListeners().isEmpty());
        helper.stopSearch();
    }

    @Test
    public void interruptedPermissionRequestIsIgnored() {
        LocationHelper helper = helper();
        // Empty arrays are what an interrupted permission request delivers, and the helper stays
        // STOPPED.
        helper.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(LocationHelper.SearchState.STOPPED, helper.getState());
    }

    @Test
    public void formatAddressJoinsThePartsItHas() {
        Address address = new Address(Locale.US);
        address.setLocality("Springfield");
        address.setSubLocality("Downtown");
        address.setAdminArea("NJ");
        address.setCountryCode("US");
        // The parts that are present are joined by single spaces in the order locality,
        // sub-locality, admin area, country code.
        assertEquals("Springfield Downtown NJ US", LocationHelper.formatAddress(address));

        Address bare = new Address(Locale.US);
        bare.setAdminArea("NJ");
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // Without a country code, the default locale's country is used.
            assertEquals("NJ FR", LocationHelper.formatAddress(bare));
            Locale.setDefault(new Locale("he"));
            // A locale without a country and an address with no parts together give null.
            assertNull(LocationHelper.formatAddress(new Address(Locale.US)));
        } finally {
            // The default locale is process-wide, so it is restored for later tests.
            Locale.setDefault(before);
        }
    }

    private LocationHelper helper() {
        return new LocationHelper(context).setCallback(new LocationHelper.LocationCallback() {
            @Override
            public void onResult(Location location, List<Address> addresses, LocationHelper.SearchState state, boolean fromCache) {
                fixes.add(location);
                states.add(state);
                cached.add(fromCache);
            }
        });
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Connection failures and geocoding arrive from other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds. Each pass runs the main looper's pending work and then sleeps
        // 10 ms, and the final assert fails the test if the limit passed.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Stands in for the device's geocoding service. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself. getFromLocation returns
         * it for any coordinates and ignores maxResults.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }
}
