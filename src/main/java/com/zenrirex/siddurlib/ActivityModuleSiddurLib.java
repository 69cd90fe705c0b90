package com.zenrirex.siddurlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;
import com.zenrirex.data.LocationStore;
import com.zenrirex.location.Location2;
import com.zenrirex.location.LocationHelper;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.util.MiscUtils;

import java.util.List;
import java.util.TimeZone;

/**
 * The siddur library's part of its activity: the location store and the location mode. In mode 0,
 * the mode until one is set, the device's location is searched through LocationHelper and saved as
 * it is found, and it is the current location; in mode 1 the selected saved place is. The mode is
 * kept across starts.
 */
public class ActivityModuleSiddurLib extends ActivityModule implements LocationHelper.LocationCallback {

	/**
	 * Kept in the default shared preferences, so the mode lasts across starts; it is 0 until set.
	 */
	private static final String PREF_KEY_LOCATION_MODE = "siddurlib_location_mode";
	/**
	 * Lets a re-created activity know that the device search already succeeded.
	 */
	private static final String STATE_KEY_LOCATED = "siddurlib_device_located";

	private final SiddurLibHost host;
	private final int permissionRequestCode;
	private final LocationHelper.LocationCallback locationCallback;
	private final LocationHelper locationHelper;
	private final LocationStore locationStore;
	/**
	 * Becomes true on a SUCCESS result and is saved with the instance state.
	 */
	private boolean located;
	/**
	 * The last value reported to the host; setLoading passes on only changes.
	 */
	private boolean loading;

	/**
	 * @param activity the host, told while the device location is loading
	 * @param savedInstanceState the activity's saved state: a device location found before the
	 *            activity was re-created is not searched for again
	 * @param defaultLocation saved as the selected place while none is saved (may be null)
	 * @param needAddress the device location's name and address are looked up
	 * @param requireAltitude the device location's elevation is looked up when the fix has none
	 * @param useGpsOnly the device search uses GPS only
	 * @param permissionRequestCode the request code the activity asks for the location permission
	 *            with; granting it restarts the device search
	 * @param searchTimeoutSeconds when the device search gives up; null keeps LocationHelper's
	 * @param locationCallback also given the device search's results (may be null)
	 */
	public <A extends ModularActivity & SiddurLibHost> ActivityModuleSiddurLib(A activity, Bundle savedInstanceState,
			Location2 defaultLocation, boolean needAddress, boolean requireAltitude, boolean useGpsOnly,
			int permissionRequestCode, Integer searchTimeoutSeconds, LocationHelper.LocationCallback locationCallback) {
		super(activity);
		this.host = activity;
		this.permissionRequestCode = permissionRequestCode;
		this.locationCallback = locationCallback;

		locationHelper = new LocationHelper(activity).setNeedAddress(needAddress)
				.setRequireAltitude(requireAltitude).setUseGpsOnly(useGpsOnly).setCallback(this);
		if (searchTimeoutSeconds != null) {
			locationHelper.setTimeoutSeconds(searchTimeoutSeconds);
		}

		locationStore = new LocationStore(Tables.rb_location.getTableName());
		// The source is set before getCurrentLocation is asked below, so the default is checked
		// against the mode in use.
		locationStore.setSource(activity, getLocationMode() == 0);
		if (defaultLocation != null && locationStore.getCurrentLocation() == null) {
			// Only saved when no current location exists, so a default never replaces a place that
			// is already saved.
			locationStore.save(activity, defaultLocation);
		}

		// A null bundle means a fresh start, which searches again in mode 0.
		located = savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_LOCATED);
		if (getLocationMode() == 0 && !located) {
			startDeviceSearch();
		}
	}

	public LocationStore getLocationStore() {
		return locationStore;
	}

	/**
	 * 0: the device's location (searched now); 1: the selected saved place.
	 */
	public void setLocationMode(int mode) {
		// apply() updates the in-memory preferences at once, so getLocationMode sees the new mode
		// straight away, even though the disk write comes later.
		getPrefs().edit().putInt(PREF_KEY_LOCATION_MODE, mode).apply();
		locationStore.setSource(getActivity(), mode == 0);
		if (mode == 0) {
			startDeviceSearch();
		} else {
			locationHelper.stopSearch();
			// Clears the loading state, since a stopped search sends no result to do so.
			setLoading(false);
		}
	}

	private int getLocationMode() {
		return getPrefs().getInt(PREF_KEY_LOCATION_MODE, 0);
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	private void startDeviceSearch() {
		setLoading(true);
		// Stopped first, so that a call made while a search is running starts it over.
		locationHelper.stopSearch();
		locationHelper.startSearch();
	}

	private void setLoading(boolean loading) {
		// Only real changes reach the host, so repeated results don't notify it twice.
		if (this.loading != loading) {
			this.loading = loading;
			host.onLoadingChanged(loading);
		}
	}

	/**
	 * Every fix is saved as the device location; a fresh one ends the search.
	 */
	@Override
	public void onResult(Location location, List<Address> addresses, LocationHelper.SearchState state, boolean fromCache) {
		// Every non-null fix is saved, even one that comes from the cache or arrives while the
		// search is still going.
		if (location != null) {
			locationStore.save(getActivity(), toLocation2(getActivity(), location, addresses));
		}
		if (state == LocationHelper.SearchState.SUCCESS) {
			located = true;
			locationHelper.stopSearch();
		}
		// Loading lasts only while the search runs with no fix yet; the first fix, or any final
		// state, clears it.
		setLoading(location == null && state == LocationHelper.SearchState.SEARCHING);
		if (locationCallback != null) {
			// Called after the store has saved the fix, so the caller's callback can read it from
			// the store.
			locationCallback.onResult(location, addresses, state, fromCache);
		}
	}

	/**
	 * Also used by LocationPickerFragment; the time zone is the device's, not that of the place in
	 * the fix.
	 */
	static Location2 toLocation2(Context context, Location location, List<Address> addresses) {
		Location2 loc = new Location2();
		loc.isCurrentLocation = true;
		loc.latitude = location.getLatitude();
		loc.longitude = location.getLongitude();
		loc.elevation = location.hasAltitude() ? location.getAltitude() : null;
		loc.timeZoneId = TimeZone.getDefault().getID();
		if (addresses != null && !addresses.isEmpty()) {
			// Only the first address is used.
			Address address = addresses.get(0);
			loc.name = LocationHelper.formatAddress(address);
			loc.city = address.getLocality();
			loc.state = address.getAdminArea();
			loc.zip = address.getPostalCode();
			loc.country = address.getCountryCode();
		}
		// Used when there is no address or formatAddress gave no name.
		if (loc.name == null) {
			loc.name = context.getString(R.string.current_location);
		}
		// Without an address the country stays null, and only "IL" counts as Israel.
		loc.inIsrael = MiscUtils.areEqual(loc.country, "IL");
		return loc;
	}

	@Override
	public void handleSaveState(Bundle state) {
		state.putBoolean(STATE_KEY_LOCATED, located);
	}

	@Override
	public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request is cancelled; only the first result is checked,
		// and only mode 0 searches.
		if (requestCode == permissionRequestCode && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && getLocationMode() == 0) {
			startDeviceSearch();
		}
	}
}
