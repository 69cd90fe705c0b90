/*
 * Finds the device location and reports it to one registered callback. It uses a Google Play
 * services fused-location client first and falls back to the platform LocationManager when that
 * client cannot connect. startSearch builds and connects the client and arms an optional timeout;
 * onConnected or onConnectionFailed then subscribe to updates and deliver a fix known right away.
 * Fixes from either listener and from deliverLocation pass through onLocationUpdate, which keeps
 * the better fix, may start a background address and elevation lookup, and finally calls
 * notifyCallback. The latest fix with its first address is stored as JSON in default shared
 * preferences, where loadSavedLocation can read it back; stopSearch releases both listeners and
 * the client.
 */
package com.zenrirex.location;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenrirex.data.JsonHelper;
import com.zenrirex.util.BundleUtils;
import com.zenrirex.util.CallbackTask;
import com.zenrirex.util.Logger;
import com.zenrirex.util.MiscUtils;
import com.zenrirex.util.StreamUtils;
import com.zenrirex.rblibv2.location.R;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
	final static private String TAG = "RBLocationHelper";
	/**
	 * Preference key for the JSON written by saveLastLocation and read by loadSavedLocation;
	 * getLastLocation and notifyCallback also test whether it exists before deciding to save.
	 */
	final static private String PREF_KEY_LAST_LOC = "RBActivityHelperLocation_PREF_KEY_LAST_LOC";
	/**
	 * Where the elevation lookup is served; this machine by default.
	 */
	public static String elevationBaseUrl = "http://127.0.0.1:8099/";

	/**
	 * Application context, so holding it does not keep an activity alive; the activity itself is
	 * held only weakly, for the error dialog in onConnectionFailed.
	 */
	final private Context context;
	final private WeakReference<Activity> activityRef;
	private boolean needAddress;
	private boolean requireAltitude;
	/**
	 * Search phase reported to the callback; startSearch sets SEARCHING, live fixes set SUCCESS,
	 * failures and the timeout set FAILED, and stopSearch sets STOPPED.
	 */
	private SearchState state;
	private boolean useGpsOnly;
	private boolean allowPassive;
	private Handler timeoutHandler;
    /**
     * Null after stopSearch; startSearch rebuilds it through buildClient whenever this is null or
     * clientReady is false.
     */
    private GoogleApiClient apiClient;
	/**
	 * Fix currently reported; it is replaced only when isBetterLocation prefers the new one, and
	 * stopSearch keeps it, so it survives a restart.
	 */
	private Location lastLocation;
	private List<Address> addresses;
    private boolean clientReady;
	/**
	 * True when the last reported fix came from stored or last-known data instead of a live
	 * listener; while true, state is not moved to SUCCESS.
	 */
	private boolean usingCached;
	/**
	 * Together with permissionDialogShown this limits the system prompt to one request and each
	 * explanatory dialog to one showing, until forceReAsk resets them.
	 */
	private boolean permissionRequested;
	private boolean permissionDialogShown;
	private LocationRequest locationRequest;
	private LocationRequestModifier requestModifier;
	private LocationCallback callback;
    /**
     * Timeout in milliseconds, or -1 when disabled; read by startSearch, so a change applies to
     * the next search.
     */
    private long timeoutMillis;
	/**
	 * Non-null only while platform updates are registered; findLocation treats it as a sign that
	 * the platform path is active.
	 */
	private android.location.LocationListener platformListener;
    private int permissionRequestCode;
    /**
     * Latest lookup task, kept so a newer lookup can cancel it.
     */
    private AsyncTask<Location,Void,Void> geocodeTask;

    public SearchState getState () {
		return state;
	}

	/**
	 * An activity passed as context also serves as the activity for dialogs; any other context
	 * leaves that reference empty.
	 */
	public LocationHelper(Context context) {
		this(context, context instanceof Activity ? (Activity) context : null);
	}

	@SuppressWarnings("WeakerAccess")
	public LocationHelper(Context context, Activity activity) {
		this.context = context.getApplicationContext();
		this.activityRef = new WeakReference<>(activity);
		state = SearchState.STOPPED;
		setNeedAddress(false);
		setRequireAltitude(false);
		setAllowPassive(true);
		setUseGpsOnly(false);
		setTimeoutSeconds(60);
	}

	@SuppressWarnings("UnusedReturnValue")
	public LocationHelper setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
		return this;
	}

    @SuppressWarnings("UnusedReturnValue")
	public LocationHelper setRequireAltitude(boolean requireAltitude) {
		this.requireAltitude = requireAltitude;
		return this;
	}

	@SuppressWarnings("UnusedReturnValue")
	public LocationHelper setAllowPassive(boolean allowPassive) {
		this.allowPassive = allowPassive;
		return this;
	}

    @SuppressWarnings("UnusedReturnValue")
	public LocationHelper setTimeoutSeconds(Integer timeoutSeconds) {
        if (timeoutSeconds == null || timeoutSeconds<=0) {
            timeoutMillis=-1;
        } else {
            timeoutMillis = TimeUnit.SECONDS.toMillis(timeoutSeconds);
        }
		return this;
	}

	@SuppressWarnings("UnusedReturnValue")
	public LocationHelper setCallback(LocationCallback callback) {
		this.callback = callback;
		return this;
	}

	@SuppressWarnings("UnusedReturnValue")
	public LocationHelper setUseGpsOnly(boolean useGpsOnly) {
		this.useGpsOnly = useGpsOnly;
		return this;
	}

	/**
	 * Stops, then starts again with the current settings only if a search was running. The
	 * callback hears of it only when the final state differs: SUCCESS becomes SEARCHING and is
	 * reported, while STOPPED stays STOPPED and is not. FAILED counts as running, so a search that
	 * failed is started again.
	 */
	public void restart() {
		SearchState oldState = state;
		boolean wasActive = state != SearchState.STOPPED;
		stopSearch();
		if (wasActive) {
			startSearch();
		}
		if (state != oldState) {
			notifyCallback();
		}
	}

    /**
     * Builds a new client with this object as its connection listener, plus a request for balanced
     * power, 5 s interval, 1 s fastest interval and 10 m smallest displacement. requestModifier
     * may replace that request, and startPlatformUpdates later reuses its priority, fastest
     * interval and displacement.
     */
    private void buildClient() {
        state = SearchState.STOPPED;
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(5 * 1000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setSmallestDisplacement(10);
        if (requestModifier != null) {
            locationRequest = requestModifier.modifyRequest(locationRequest);
        }
        // Runs after the modifier, so on an emulator high accuracy wins over whatever the modifier
        // chose.
        if (MiscUtils.isEmulator()) {
            // on an emulator, request high accuracy
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
        // Marks the client as usable so later startSearch calls reuse it until stopSearch clears
        // the flag.
        clientReady = true;
    }

	public void startSearch() {
        if (!clientReady || apiClient == null) {
            buildClient();
        }
		// A search that is already running with a connected client is left as it is.
		if (state != SearchState.STOPPED && (apiClient.isConnected() || apiClient.isConnected())) {
			Logger.d(TAG, "startSearch called from state: " + state);
			return;
        }
		// Below Android M this is always true, because permissions are granted at install; from M
		// on, both coarse and fine location must be granted.
		boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ? false : true;
		if (!hasPermission) {
			// Without permission no connection is made; failSearch still reports a saved or
			// last-known fix, or a null one.
			failSearch();
			return;
		}
		state = SearchState.SEARCHING;
        // The connection completes asynchronously; its outcome arrives later in onConnected or
        // onConnectionFailed.
        apiClient.connect();
		// With no usable provider, state becomes FAILED at once, but the client keeps connecting
		// and a later live fix can still set SUCCESS.
		if (isLocationDisabled()) {
			state = SearchState.FAILED;
			notifyCallback();
        }
		// A Handler built with no arguments binds to the calling thread's looper, so startSearch
		// needs a looper thread. Earlier timeouts are cleared so only one stays pending.
		if (timeoutMillis>0) {
			if (timeoutHandler == null) {
				timeoutHandler = new Handler();
			} else {
				timeoutHandler.removeCallbacksAndMessages(null);
			}
			timeoutHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
					onSearchTimeout();
				}
			}, timeoutMillis);
		} else {
            // With the timeout disabled, any timeout left from an earlier search is cancelled.
            if (timeoutHandler!=null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
			}
		}
	}

    /**
     * Fails only a search that is still SEARCHING; a search that already succeeded or was stopped
     * is left unchanged.
     */
    private void onSearchTimeout() {
        if (state == SearchState.SEARCHING) {
			state = SearchState.FAILED;
			notifyCallback();
        }
    }

	/**
	 * Clears the timeout, both update paths and the client. lastLocation and addresses are kept,
	 * so getLastLocation still answers after a stop.
	 */
	public void stopSearch() {
		state = SearchState.STOPPED;

		if (timeoutHandler!=null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		if (apiClient!=null){
			try {
				// Updates are removed before disconnecting. Removal needs a connected client, so
				// it is skipped when the client is not connected; a connecting client is still
				// disconnected, which cancels its pending connection.
				if (apiClient.isConnected()) {
					LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
				apiClient.disconnect();
            } catch (SecurityException e) {
				Logger.logException(TAG, e);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
		// Either path may be active, so platform updates are removed as well.
		stopPlatformUpdates();
		// Dropping the client makes the next startSearch build a fresh one.
		apiClient = null;
        clientReady = false;
    }

    /**
     * Returns the in-memory fix. Otherwise it asks findLocation without forcing, which tries
     * fused, platform, then saved data, and marks the result as cached. It saves that result only
     * when nothing is stored yet, so an existing saved fix is not replaced.
     */
    public Location getLastLocation() {
		Location location = lastLocation;
		if (location!=null) {
            return location;
        }
        lastLocation = findLocation(false);
		if (lastLocation !=null) {
			usingCached = true;
			if (!PreferenceManager.getDefaultSharedPreferences(context).contains(PREF_KEY_LAST_LOC)) {
				saveLastLocation();
            }
        }
		return lastLocation;
    }

	public List<Address> getAddresses() {
		return addresses;
	}

	@SuppressWarnings("WeakerAccess")
	public boolean isLocationDisabled() {
		return isLocationDisabled(context);
	}

	/**
	 * Counts only enabled providers. The result is true when there is no LocationManager, no
	 * provider, or only the passive one: [passive] gives true, and [passive, network] gives false.
	 */
	public static boolean isLocationDisabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = null;
		if (locationManager != null) {
			providers = locationManager.getProviders(true);
		}
		return providers == null || (providers.size() == 0 || (providers.size() == 1 && providers.get(0).equals(
				LocationManager.PASSIVE_PROVIDER)));
	}

    @SuppressWarnings("unused")
	public void requestLocationPermission(Activity activity, int requestCode) {
		requestLocationPermission(activity, requestCode, false);
	}

	/**
	 * The first call while permission is missing asks the system. A later call while still denied
	 * shows an explanatory dialog once. When permission is present but all providers are off, a
	 * different dialog shows once. forceReAsk resets both flags, and requestCode is kept so
	 * onRequestPermissionsResult can match the reply.
	 */
	public void requestLocationPermission(Activity activity, int requestCode, boolean forceReAsk) {
		if (forceReAsk) {
			permissionRequested = false;
			permissionDialogShown = false;
		}
        permissionRequestCode = requestCode;
		boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ? false : true;

		if (!hasPermission) {

            if (!permissionRequested) {
                permissionRequested = true;
                permissionDialogShown = true;
                // Reached only on Android M and above, because hasPermission is true on older
                // versions.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                return;
            } else if (!permissionDialogShown) {
                permissionDialogShown = true;
                // Dialogs are posted to the UI thread so this method can run on any thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(R.string.error_location_permission_denied).setPositiveButton(android.R.string.ok, null).show();
                    }
                });
				return;
			}
		}
		// Reached when permission is granted, or when the system was asked and a dialog is already
		// marked as shown; in that case the flag check stops a second dialog.
		if (!permissionDialogShown && isLocationDisabled()) {
			permissionDialogShown = true;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(activity).setTitle(R.string.error).setMessage(R.string.error_location_providers_disabled).setPositiveButton(android.R.string.ok, null).show();
				}
			});
		}
	}

	@SuppressWarnings("UnusedParameters")
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
	                                       @NonNull int[] grantResults) {
		// Only the reply to this helper's own request code is handled. Clearing the flag lets a
		// later denial dialog appear.
		if (requestCode==permissionRequestCode) {
			permissionDialogShown = false;
			// Only the first result is checked, which is coarse location, the first permission
			// requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Logger.log(TAG, "Location permission granted");
				// Because failSearch leaves FAILED rather than STOPPED, a search that failed for
				// lack of permission is started again here.
				restart();
            } else {
				Logger.log(TAG, "Location permission denied");
			}
		}

	}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9000 is the request code given to the Play services error dialog and resolution intent
        // in onConnectionFailed; a successful resolution retries the search.
        if (requestCode == 9000 && resultCode == Activity.RESULT_OK) {
            restart();
        }
    }

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onConnected(Bundle bundle) {
		if (apiClient==null) {
			startPlatformUpdates();
			return;
		}
		stopPlatformUpdates();
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			// Passing false reports only when some fix exists, so an empty result does not mark
			// the search as failed.
			deliverLocation(false);
		} catch (SecurityException e) {
			// A refused request turns the search into FAILED and reports the best stored fix, or
			// null.
			failSearch();
            Logger.logException(e);
        } catch (Exception e) {
			failSearch();
            Logger.logException(e);
        }
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void onConnectionSuspended(int cause) {

	}

	@SuppressWarnings({"MissingPermission"})
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		if (GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            if (activityRef.get()!=null) {
                Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activityRef.get(), connectionResult.getErrorCode(), 9000);
                if (dialog != null) {
                    dialog.show();
                }
            } else {
                PendingIntent pendingIntent = GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(context, connectionResult.getErrorCode(), 9000);
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
		startPlatformUpdates();
	}

    /**
     * Uses GPS when useGpsOnly is set; otherwise it uses the best enabled provider for fine
     * accuracy under a high-accuracy request, or coarse accuracy otherwise. This relies on
     * locationRequest, which buildClient created before connecting. The update form without a
     * looper argument delivers on the calling thread's looper.
     */
    private void startPlatformUpdates() {

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String bestProvider=null;
            if (useGpsOnly) {
                bestProvider = LocationManager.GPS_PROVIDER;
            } else {
                Criteria criteria = new Criteria();
                if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    criteria.setAccuracy(Criteria.ACCURACY_FINE);
                } else {
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                }
                if (locationManager !=null) {
                    bestProvider = locationManager.getBestProvider(criteria, true);
                }
            }
			// Forwards to onLocationChanged, so platform fixes get the same handling as fused
			// ones.
			platformListener = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					LocationHelper.this.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}
			};
            // When no provider is found nothing is registered, yet the listener field stays set
            // and a known fix is still delivered below.
            if (locationManager != null && bestProvider!=null) {
				locationManager.requestLocationUpdates(bestProvider, locationRequest.getFastestInterval(), locationRequest.getSmallestDisplacement(), platformListener);
            }
			deliverLocation(false);
		} catch (SecurityException e) {
            // Any failure here ends the search and reports the best stored fix.
            failSearch();
			Logger.logException(TAG, e);
        } catch (Exception e) {
            failSearch();
            Logger.logException(TAG, e);
        }

	}

    /**
     * Does nothing when no listener is registered, so stopSearch and onConnected can call it
     * repeatedly.
     */
    private void stopPlatformUpdates() {
        if (platformListener!=null) {
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    locationManager.removeUpdates(platformListener);
                }
            } catch (SecurityException e) {
                Logger.logException(TAG, e);
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            platformListener = null;
        }
    }

    /**
     * Sets FAILED, then forces a report. findLocation(true) skips the live sources, so a saved fix
     * or a platform last-known fix is reported, or null. onLocationUpdate then keeps FAILED,
     * because fromCache is true.
     */
    private void failSearch() {
        state = SearchState.FAILED;
        deliverLocation(true);
    }

    /**
     * Falls back to lastLocation. If nothing is found, false reports nothing, while true reports
     * null so the callback learns of the failure.
     */
    private void deliverLocation(boolean errorOnNoResult) {
        Location loc = findLocation(errorOnNoResult);
        if (loc==null && lastLocation!=null) {
            loc = lastLocation;
        }
        if (loc!=null || errorOnNoResult) {
            onLocationUpdate(loc, true);
        }
    }

    /**
     * Lookup order: fused last location when connected and not forced; then platform last-known
     * while platform updates are active; then the saved preference fix; then platform last-known
     * if not yet tried. Forcing skips the first two, so a saved fix wins over platform data.
     * Without permission only the saved fix is used.
     */
    private Location findLocation(boolean force) {
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || context.checkSelfPermission(
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ? false : true;
        Location loc = null;
        boolean checkedPlatform=false;
        if (hasPermission) {
            if (!force && apiClient !=null && apiClient.isConnected()) {
				try {
					loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                } catch (SecurityException e) {
                    Logger.logException(e);
                } catch (Exception e) {
                    Logger.logException(e);
                }
			}
            if (!force && loc==null && platformListener !=null) {
                loc = getPlatformLastKnown();
                checkedPlatform=true;
            }
        }
        if (loc==null) {
            LocationResult result = loadSavedLocation(context);
            if (result!=null) {
                loc = result.location;
            }
        }
        if (hasPermission && loc==null && !checkedPlatform) {
            loc = getPlatformLastKnown();
        }
        return loc;
    }

    /**
     * Tries GPS, then network, then passive when allowed. The first non-null fix wins without any
     * comparison of age or accuracy.
     */
    private Location getPlatformLastKnown() {
        Location loc = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager !=null) {
                loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (loc==null) {
                    loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (loc==null && allowPassive) {
                    loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return loc;
    }

    /**
     * Cancels any earlier lookup so only the newest one reports back, since deliverResult ignores
     * cancelled tasks. The task receives lastLocation as it is at this moment.
     */
    private void startGeocode() {
        if (geocodeTask !=null) {
            geocodeTask.cancel(true);
        }

        geocodeTask = new GeocodeTask(this, needAddress, requireAltitude).executeOnPool(new Location[]{lastLocation});
    }

    /**
     * Replaces addresses even with null when the lookup found none or was not asked for one. A
     * found elevation is written into the current lastLocation object.
     */
    private void onGeocodeResult(List<Address> addresses, Double elevation) {
        this.addresses = addresses;
        if (elevation !=null) {
            lastLocation.setAltitude(elevation);
        }
		if (!usingCached) {
			state = SearchState.SUCCESS;
		}
		notifyCallback();

	}

    /**
     * Saves the fix after a live SUCCESS, or whenever nothing is stored yet, so cached results do
     * not overwrite an existing save. The callback then receives the current values, where the
     * location may be null.
     */
    private void notifyCallback() {
        if (lastLocation !=null && ((!usingCached && state == SearchState.SUCCESS) || !PreferenceManager.getDefaultSharedPreferences(
				context).contains(PREF_KEY_LAST_LOC))) {
            saveLastLocation();
        }
        if (callback !=null) {
            callback.onResult(lastLocation, addresses, state, usingCached);
        }
    }


	/**
	 * Stores the location fields and the first address as one JSON string. Failures in the extras
	 * or the address are logged and skipped so the rest is still saved; elapsedRealtimeNanos is
	 * written only on API 17 and above. apply writes asynchronously.
	 */
	private void saveLastLocation() {
		if (lastLocation==null) {
			return;
		}
		JSONObject json = new JSONObject();
        try {
            json.put("provider", lastLocation.getProvider());
            json.put("accuracy", lastLocation.getAccuracy());
            json.put("altitude", lastLocation.getAltitude());
            json.put("bearing", lastLocation.getBearing());
            json.put("latitude", lastLocation.getLatitude());
            json.put("longitude", lastLocation.getLongitude());
            json.put("speed", lastLocation.getSpeed());
            json.put("time", lastLocation.getTime());
            try {
                if (lastLocation.getExtras() != null) {
                    json.put("extras", BundleUtils.toJson(lastLocation.getExtras()));
                }
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                json.put("elapsedRealtimeNanos", lastLocation.getElapsedRealtimeNanos());
            }

            if (addresses !=null&& addresses.size()>0) {

				Address address = addresses.get(0);
				if (address!=null) {
					try {
						JSONObject addressJson = new JSONObject();
						// Language and country are stored separately so loadSavedLocation can
						// rebuild the Locale that Address needs.
						addressJson.put("language", address.getLocale().getLanguage());
						addressJson.put("country", address.getLocale().getCountry());
						// getMaxAddressLineIndex gives -1 when there are no lines, so N becomes 0
						// and the loop is skipped; an index of 2 stores three lines,
						// address_line_0 to address_line_2.
						int lineCount = address.getMaxAddressLineIndex() + 1;
						addressJson.put("N", lineCount);
						if (lineCount>0) {
							for (int i = 0; i < lineCount; i++) {
								addressJson.put("address_line_" + i, address.getAddressLine(i));
							}
						}
						addressJson.put("feature_name", address.getFeatureName());
						addressJson.put("admin_area", address.getAdminArea());
						addressJson.put("sub_admin_area", address.getSubAdminArea());
						addressJson.put("locality", address.getLocality());
						addressJson.put("sub_locality", address.getSubLocality());
						addressJson.put("thoroughfare", address.getThoroughfare());
						addressJson.put("sub_thoroughfare", address.getSubThoroughfare());
						addressJson.put("premises", address.getPremises());
						addressJson.put("postal_code", address.getPostalCode());
						addressJson.put("country_code", address.getCountryCode());
						addressJson.put("country_name", address.getCountryName());
						addressJson.put("latitude", address.getLatitude());
						addressJson.put("longitude", address.getLongitude());
						addressJson.put("phone", address.getPhone());
						addressJson.put("url", address.getUrl());

                        try {
                            if (address.getExtras() != null) {
                                addressJson.put("extras", BundleUtils.toJson(address.getExtras()));
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }

                        json.put("address", addressJson);
					} catch (Exception e) {
                        Logger.logException(TAG, e);
                    }
				}
			}
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_LAST_LOC, json.toString()).apply();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    /**
     * Reverses saveLastLocation. It returns null when nothing is stored or the location part fails
     * to parse. A failure inside the extras or address blocks is only logged, and the location is
     * still returned.
     */
    public static LocationResult loadSavedLocation(Context context) {
		Location loc = null;
		Address address = null;

		String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_LAST_LOC, null);
		try {
            if (json != null) {
				JsonHelper helper = new JsonHelper(new JSONObject(json));
				loc = new Location(helper.getString("provider"));
                loc.setAccuracy(helper.optFloat("accuracy", 0f));
                loc.setAltitude(helper.optDouble("altitude", 0d));
                loc.setBearing(helper.optFloat("bearing", 0f));
                loc.setLatitude(helper.optDouble("latitude", 0d));
                loc.setLongitude(helper.optDouble("longitude", 0d));
                loc.setSpeed(helper.optFloat("speed", 0f));
                loc.setTime(helper.optLong("time", 0l));
                try {
                    loc.setExtras(BundleUtils.fromJson(helper.getJSONObject("extras")));
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					loc.setElapsedRealtimeNanos(helper.getLong("elapsedRealtimeNanos"));
				}
				try {
					JSONObject addressJson = helper.getJSONObject("address");
					if (addressJson != null) {
						JsonHelper addressHelper = new JsonHelper(addressJson);
						String language = addressHelper.getString("language");
						String country = addressHelper.getString("country");
						// An empty stored country gives a language-only Locale.
						if (country.length()>0) {
							address = new Address(new Locale(language, country));
						} else {
							address = new Address(new Locale(language));
						}
						int lineCount = addressHelper.getInt("N");
						if (lineCount>0) {
							for (int i = 0; i < lineCount; i++) {
								address.setAddressLine(i, addressHelper.getString("address_line_" + i));
							}
						}
						address.setFeatureName(addressHelper.getString("feature_name"));
						address.setAdminArea(addressHelper.getString("admin_area"));
						address.setSubAdminArea(addressHelper.getString("sub_admin_area"));
						address.setLocality(addressHelper.getString("locality"));
						address.setSubLocality(addressHelper.getString("sub_locality"));
						address.setThoroughfare(addressHelper.getString("thoroughfare"));
						address.setSubThoroughfare(addressHelper.getString("sub_thoroughfare"));
						address.setPremises(addressHelper.getString("premises"));
						address.setPostalCode(addressHelper.getString("postal_code"));
						address.setCountryCode(addressHelper.getString("country_code"));
						address.setCountryName(addressHelper.getString("country_name"));
						address.setLatitude(addressHelper.getDouble("latitude"));
						address.setLongitude(addressHelper.getDouble("longitude"));
						address.setPhone(addressHelper.getString("phone"));
						address.setUrl(addressHelper.getString("url"));

						try {
							address.setExtras(BundleUtils.fromJson(addressHelper.getJSONObject("extras")));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(TAG, e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Any failure outside the inner blocks discards the whole result, including a partly
            // built address.
            loc = null;
            address = null;
        }
		if (loc == null) {
			return null;
		}
		return new LocationResult(loc, address);
	}

	public static List<Address> geocodeLocation(Context context, Location location, boolean requirePostalCode) {
		return geocodeCoordinates(context, location.getLatitude(), location.getLongitude(), requirePostalCode);
	}

	/**
	 * Asks for up to 10 results; with requirePostalCode it keeps only those that have a postal
	 * code. An empty outcome and an IO failure both return null, so callers test for null, never
	 * for an empty list. The Geocoder call is synchronous, so it belongs off the main thread.
	 */
	public static List<Address> geocodeCoordinates(Context context, double lat, double lon, boolean requirePostalCode) {
		try {
			Geocoder geocoder = new Geocoder(context);
			List<Address> addresses;
			addresses = geocoder.getFromLocation(lat, lon, 10);
			if (addresses == null) {
				return null;
			}
			if (requirePostalCode) {
				ArrayList<Address> addressWithPostal = new ArrayList<>();
				for (Address address : addresses) {
					if (address.getPostalCode() != null) {
						addressWithPostal.add(address);
					}
				}
				if (addressWithPostal.size() == 0) {
					return null;
				}
				return addressWithPostal;
			}
			if (addresses.size() == 0) {
				return null;
			}
			return addresses;
		} catch (IOException e) {
			Logger.logException(e);
		}
		return null;
	}

    /**
     * Joins locality, sublocality, admin area and country code with single spaces, skipping nulls;
     * a missing code takes the default locale's country. For example Lyon, no sublocality,
     * Auvergne, no code and default FR give "Lyon Auvergne FR". An empty result returns null.
     */
    public static String formatAddress(@NonNull Address address) {
        String city = address.getLocality();
        String neighborhood = address.getSubLocality();
        String country = address.getCountryCode();
        String state = address.getAdminArea();
        String out = "";
        if (country==null) {
            country = Locale.getDefault().getCountry();
        }
        if (city !=null) {
            out+=city;
        }
        if (neighborhood!=null) {
            if (out.length()>0) {
                out+=" ";
            }
            out+=neighborhood;
        }
        if (state!=null) {
            if (out.length()>0) {
                out+=" ";
            }
            out+=state;
        }
        if (country!=null) {
            if (out.length()>0) {
                out+=" ";
            }
            out+=country;
        }
        if (out.length()==0) {
            return null;
        }

        return out;
    }

    /**
     * Fixes more than two minutes (120000 ms) apart are judged on age alone. Otherwise a more
     * accurate fix wins, a newer fix wins if it is not less accurate, and a newer, slightly less
     * accurate fix wins only from the same provider. For example, 30 s newer with accuracy 50
     * against 20 gives a delta of 30, which is true from the same provider and false from a
     * different one.
     */
    private static boolean isBetterLocation(Location currentBest, Location location) {
        if (currentBest == null) {
            return true;
        }
        // more than two minutes apart decides on age alone
        long timeDelta = location.getTime() - currentBest.getTime();
        boolean isSignificantlyNewer = timeDelta > 120000;
        boolean isSignificantlyOlder = timeDelta < -120000;
        boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The cast truncates fractions: 10.5 against 10 gives 0, which counts as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBest.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = MiscUtils.areEqual(location.getProvider(), currentBest.getProvider(), true);
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

	@Override
	public final void onLocationChanged(Location location) {
		onLocationUpdate(location, false);
	}

	/**
	 * A null fix fails a live search but leaves state unchanged for a cached one. A better fix
	 * replaces lastLocation and clears addresses. A missing address or altitude starts a lookup
	 * only when the network is connected; otherwise the callback gets the fix without them.
	 * Clearing permissionDialogShown lets requestLocationPermission show a dialog again later.
	 */
	public final void onLocationUpdate(Location location, boolean fromCache) {
		boolean needsGeocode = false;
		if (location==null) {
			if (!fromCache) {
				state = SearchState.FAILED;
			}
			notifyCallback();
			return;
		}
        // A fix at exactly 0,0 is dropped without touching state or calling the callback.
        if (location.getLatitude()==0&&location.getLongitude()==0) {
			//ignore 0,0
			return;
        }
        boolean betterLocation = lastLocation==null || isBetterLocation(lastLocation, location);
		if (betterLocation) {
			lastLocation = location;
			addresses=null;
        }
		if (needAddress && addresses==null) {
			needsGeocode=true;
		}
		// Checks lastLocation, which is still the older fix when the new one was not better.
		if (requireAltitude && !lastLocation.hasAltitude()) {
			needsGeocode=true;
		}
		usingCached = fromCache;
		permissionDialogShown = false;
		if (needsGeocode && MiscUtils.isNetworkConnected(context)) {
			// look up address and/or elevation
			startGeocode();
		} else {

			if (!usingCached) {
				state = SearchState.SUCCESS;
			}
			notifyCallback();
		}
	}

    /**
     * Static, with a weak reference to the helper, so a running lookup does not keep the helper
     * alive. Results wait in fields between the background step and the delivery step.
     */
    private static class GeocodeTask extends CallbackTask {
        private WeakReference<LocationHelper> helperRef;
        private boolean needsAddress;
        private List<Address> addresses;
        private Double elevation;
        private boolean needsElevation;

        @Override
        protected Object doInBackground(Object[] args) {
            return doGeocode((Location[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((Void) result);
        }

        public GeocodeTask(LocationHelper helper, boolean needsAddress, boolean needsElevation) {
            this.needsAddress = needsAddress;
            this.needsElevation = needsElevation;
            this.helperRef = new WeakReference<>(helper);
        }

        /**
         * Looks up addresses through Geocoder, then the elevation over HTTP from elevationBaseUrl,
         * expecting an XML body with an elevation element. Cancellation is checked between steps.
         * Any network or parse failure leaves elevation null.
         */
        protected Void doGeocode(Location... args) {
            LocationHelper helper = helperRef.get();
            if (!isCancelled()&&helper!=null) {
                Location loc = args[0];
                if (needsAddress) {
                    addresses = geocodeLocation(helper.context, loc, false);
                }
                if (isCancelled()) {
                    return null;
                }

                // A fix that already carries an altitude is not sent for an elevation lookup.
                if (needsElevation && !loc.hasAltitude()) {
                    Double foundElevation = null;
                    Reader response = null;
                    try {
                        OkHttpClient client = new OkHttpClient();

                        Request request = new Request.Builder()
                                .url(elevationBaseUrl + "maps/api/elevation/xml?locations=" + loc.getLatitude() + "," + loc.getLongitude() + "&sensor=true")
                                .build();

                        okhttp3.Response httpResponse = client.newCall(request).execute();

                        ResponseBody body = httpResponse.body();
                        if (body!=null) {
                            response = body.charStream();

                        }
                    } catch (Exception x) {
                        response = null;
                    }
                    if (response!=null) {
                        try {
                            StringBuilder xml = new StringBuilder();
                            int ch;
                            // Reads the whole body one character at a time until the end of the
                            // stream.
                            while ((ch = response.read()) != -1) {
                                xml.append((char) ch);
                            }
                            // 11 is the length of "<elevation>", so "<elevation>152.3</elevation>"
                            // yields 152.3.
                            if (xml.indexOf("<elevation>")!=-1) {
                                foundElevation = Double.parseDouble(xml.substring(xml.indexOf("<elevation>") + 11,
                                        xml.indexOf("</elevation>")));
                            }
                        } catch (Exception x) {

                        } finally {
                            StreamUtils.closeQuietly(response);
                        }
                    }

					elevation = foundElevation;

                }
            }
            return null;
        }

        /**
         * Skipped when the task was cancelled or the helper is gone, so a superseded lookup cannot
         * overwrite newer results.
         */
        protected void deliverResult(Void result) {
			LocationHelper helper = helperRef.get();
			if (!isCancelled()&& helper!=null) {
				helper.onGeocodeResult(addresses, elevation);

            }
        }

    }


	/**
	 * Pair returned by loadSavedLocation: the stored fix and its first address, which is null when
	 * no address was stored or it failed to load.
	 */
	public static class LocationResult {
		public final Location location;
		public final Address address;

		LocationResult(Location location, Address address) {
			this.location = location;
			this.address = address;
		}
	}

	/**
	 * Called for each report; location may be null after a failure, and fromCache is true when the
	 * fix came from stored or last-known data rather than a live update.
	 */
	public interface LocationCallback {
		void onResult(Location location, List<Address> addresses, SearchState state, boolean fromCache);
	}


	/**
	 * Hook used by buildClient; its return value replaces the default request, so it must return a
	 * non-null request.
	 */
	public interface LocationRequestModifier {
		public LocationRequest modifyRequest(LocationRequest request);
     }

	public enum SearchState {STOPPED, FAILED, SEARCHING, SUCCESS}
}
