/*
 * Hosts the app's single-activity screen: it checks for Play services, builds the drawer,
 * prayer-library and Facebook modules, and swaps fragments into the center container. Login data
 * comes from the server through loadConfigAndSetup, which falls back to a JSON copy kept in
 * default preferences. It copies location and prayer-time settings from that data into the
 * library's location table and preference keys, then builds or reloads the drawer menu. cachedData
 * is the shared state: isLoggedIn, handleUrl, openSponsor and instance-state saving all read it.
 * Incoming intents and in-app keywords are routed to web views, native fragments, external
 * browsers or a bundled PDF.
 */
package com.lorlazo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.zenrirex.app.BaseActivity;
import com.zenrirex.app.BaseFragment;
import com.zenrirex.app.FragmentTransitionOptions;
import com.zenrirex.data.LocationStore;
import com.zenrirex.location.Location2;
import com.zenrirex.modules.ActivityModuleActionBarDrawer;
import com.zenrirex.modules.ActivityModuleFacebook;
import com.zenrirex.siddurlib.ActivityModuleSiddurLib;
import com.zenrirex.siddurlib.SiddurLibHost;
import com.zenrirex.siddurlib.ZmanimScreens;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.siddurlib.geonames.PrefKeys;
import com.zenrirex.testing.RBAppTestService;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.Logger;
import com.zenrirex.util.MiscUtils;
import com.zenrirex.util.StreamUtils;
import com.zenrirex.util.UiUtils;
import com.zenrirex.web.WebCalls;
import com.zenrirex.web.WebRequest;
import com.lorlazo.app.api.LoginRequest;
import com.lorlazo.app.api.LoginResult;
import com.lorlazo.app.model.CachedData;
import com.lorlazo.app1122.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SiddurLibHost {
	/**
	 * Filled by initViews right after setContentView; null if onCreate returned early on missing
	 * Play services.
	 */
	private DrawerLayout drawerLayout;
	private RelativeLayout loadingOverlay;
	private TextView devOverlayText;

	/**
	 * Server login payload, restored from the instance-state bundle or loaded by
	 * loadConfigAndSetup; null until one of them succeeds.
	 */
	public CachedData cachedData;
	public ActivityModuleActionBarDrawer drawer;
	public ActivityModuleFacebook facebook;
	private ActivityModuleSiddurLib siddurLib;

	private void initViews() {
		drawerLayout = findViewById(R.id.drawerLayout);
		loadingOverlay = findViewById(R.id.loadingOverlay);
		devOverlayText = findViewById(R.id.tv_development_overlay);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The container id is set before any fragment is shown, and crash reporting starts before
		// logging.
		super.onCreate(savedInstanceState);

		setContainerId(R.id.container_center);
		Fabric.with(this, new Crashlytics());
		Logger.init(this, "shulcloudapp", 0, true);
			
		// Returning here skips setContentView, so no views or modules exist; the Play services
		// dialog finishes the activity when cancelled.
		if (!checkPlayServices())
			return;

		applyBrandColor();

		setContentView(R.layout.activity_main);

		initViews();

		reserved();

		clickHandler = new ClickHandler();

		// The drawer can be turned off through drawerDisabled, which defaults to false, so the
		// drawer starts enabled.
		drawer = new ActivityModuleActionBarDrawer(this, drawerLayout, R.drawable.drawer_shadow, "Sample Congregation") {
			@Override
			protected boolean isDrawerEnabled(int selectedId) {
				return !drawerDisabled;
			}
		};

		siddurLib = new ActivityModuleSiddurLib(this, savedInstanceState, null, true, false, false, 1, null, null);
		facebook = new ActivityModuleFacebook(this);

		// Mirrors onSaveInstanceState, which stores cachedData under the "data" key.
		if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
			Bundle bundle = savedInstanceState.getBundle("data");
			if (bundle != null)
				cachedData = CachedData.fromBundle(CachedData.class, bundle);
		}

		// A fresh MainFragment and intent handling happen only on a first launch, or when no data
		// came back from the saved state.
		if (savedInstanceState == null || cachedData == null) {
			showFragment(R.id.container_center, MainFragment.class, null);

			if (getIntent() != null)
				handleIntent(getIntent());
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void applyBrandColor() {
		Integer color = MyApplication.get(this).config.theme.getBrandColor();
		if(color == null)
			return;
		
		if(getSupportActionBar() != null)
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
		
		if(Build.VERSION.SDK_INT >= 21) {
			setTaskDescription(new ActivityManager.TaskDescription("Sample", null, color));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Asks at most once per install: the flag is written right after the request, whatever the
		// user answers, and stays set if either location permission is already granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_KEY_ASKED_FOR_LOCATION, false)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(PREF_KEY_ASKED_FOR_LOCATION, true).apply();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null)
			handleIntent(intent);
	}

	/**
	 * Returns true only when the intent carried a data URL. A "uuid" extra fires a login request
	 * with no callback, separately from URL handling.
	 */
	private boolean handleIntent(Intent intent) {
		String url = intent.getData() != null ? intent.getData().toString() : null;
		String uuid = intent.getExtras() != null ? intent.getStringExtra("uuid") : null;

		if (uuid != null)
			LoginRequest.login(this, uuid, url).send(null);

		boolean handled = false;
		if (url != null) {
			// The custom scheme is rewritten to http and opened in-app, with the transaction
			// recorded against MainFragment; any other URL leaves the app.
			if (url.startsWith("lorlazo://")) {
				showFragmentInstance(R.id.container_center, WebViewFragment.newInstance(url.replace("lorlazo://", "http://")),
						new FragmentTransitionOptions().withManagedRecord(MainFragment.class.getName(), null));
			} else {
				IntentUtils.openUrl(this, url);
			}

			handled = true;
		}

		return handled;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (cachedData != null)
			outState.putBundle("data", cachedData.toBundle());
	}

	@Override
	protected void onDestroy() {
		if (RBAppTestService.getInstance() != null)
			RBAppTestService.stop(this);

		super.onDestroy();
	}

	public boolean isLoggedIn() {
		if (cachedData == null)
			return false;

		return cachedData.enabled;
	}

	// <editor-fold desc="UI Stuff">

	@Override
	public void showError(WebCalls.Failure status) {
		showErrorDialog(status, false);
	}

	/**
	 * With finish true the dialog can't be dismissed and OK closes the activity. No connection
	 * always gives the offline message; otherwise the failure's own message is used, then a
	 * generic one.
	 */
	public void showErrorDialog(WebCalls.Failure status, final boolean finish) {
		String title = getString(R.string.error);
		String message = null;

		if (!MiscUtils.isNetworkConnected(this)) {
			message = getString(R.string.no_internet_connection_found);
		} else {
			if (status != null)
				message = status.getMessage(this);
			if (message == null)
				message = getString(R.string.unknown_error);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		if (finish) {
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
		} else {
			builder.setPositiveButton(android.R.string.ok, null);
		}
		builder.create().show();
	}

	public void showLoading() {
		// While this overlay is visible, onOptionsItemSelected swallows every menu tap.
		loadingOverlay.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		loadingOverlay.setVisibility(View.GONE);
	}
	// </editor-fold>

	// <editor-fold desc="Providers">

	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS stops start-up, and the user sees either the library's
		// recovery dialog or a plain install prompt.
		if (result != ConnectionResult.SUCCESS) {
			showPlayServicesError(googleAPI, result);
			return false;
		}

		return true;
	}

	private void showPlayServicesError(GoogleApiAvailability googleAPI, int result) {
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};
		// Resolvable errors use the library's own dialog (request code 0); other errors get a
		// dialog whose OK cancels it, so the cancel listener finishes the activity either way.
		if (googleAPI.isUserResolvableError(result)) {
			googleAPI.getErrorDialog(this, result, 0).show();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(getString(R.string.install_google_play));
			alertDialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setOnCancelListener(listener);
			alertDialog.create().show();
		}
	}

	// </editor-fold>

	// <editor-fold desc="SiddurLib/Data Loading">

	@Override
	public ActivityModuleSiddurLib getSiddurLib() { return siddurLib; }

	/**
	 * The prayer library's loading and busy callbacks both drive the same overlay, so whichever
	 * reports last decides whether it shows.
	 */
	public void setLoadingState(boolean loading) {
		if (loading)
			showLoading();
		else
			hideLoading();
	}

	@Override
	public void onLoadingChanged(boolean loading) { setLoadingState(loading); }

	@Override
	public void onBusyChanged(boolean busy) { setLoadingState(busy); }

	/**
	 * Updates the security provider asynchronously before any login call; config loading and
	 * onComplete run only after it installs.
	 */
	public void installProviderThen(final Runnable onComplete) {
		ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
			@Override
			public void onProviderInstalled() {
				loadConfigAndSetup(onComplete);
			}

			@Override
			public void onProviderInstallFailed(int result, Intent recoveryIntent) {
				hideLoading();
				showPlayServicesError(GoogleApiAvailability.getInstance(), result);
			}
		});
	}

	/**
	 * Fetches login data and turns its settings into library state; onComplete runs last, only
	 * when some data was found.
	 */
	private void loadConfigAndSetup(final Runnable onComplete) {
		LoginRequest.get(this).send(new WebRequest.Callback<LoginResult.LoginData>() {
			@Override
			public void onResult(LoginResult.LoginData result) {
				// Fresh data is written to preferences as JSON so a later failed or offline
				// request can fall back to it.
				if (result != null && !result.hasError() && result.getData() != null) {
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PREF_KEY_DATA_CACHE, result.getData().toString()).apply();

					cachedData = CachedData.fromJson(CachedData.class, result.getData());
				} else {
					// Attempt to use cache
					String json = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
							.getString(PREF_KEY_DATA_CACHE, null);
					// If the request fails with no cached JSON, or that JSON doesn't parse,
					// cachedData keeps its earlier value, possibly null.
					if (json != null) {
						try {
							cachedData = CachedData.fromJson(CachedData.class, new JSONObject(json));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				// Without any data the app can't go on, so the error dialog closes the activity.
				if (cachedData == null) {
					showErrorDialog(result, true);
					return;
				}

				LoginRequest.saveAccount(MainActivity.this, cachedData.accountId);

				// Fixed mode flags come first; the rest of the location comes from server
				// settings.
				Location2 location = new Location2();
				location.mode = 1;
				location.observesDst = false;
				location.manualTz = false;
				location.timeMode = 1;
				location.locked = false;

				location.name = cachedData.settings.name;
				location.city = cachedData.settings.city;
				location.state = cachedData.settings.state;
				location.zip = cachedData.settings.zip;
				location.country = cachedData.settings.country;
				location.timeZoneId = cachedData.settings.timezone;
				// Latitude, longitude and elevation must be numeric strings, since Double.valueOf
				// throws on anything else.
				location.latitude = Double.valueOf(cachedData.settings.latitude);
				location.longitude = Double.valueOf(cachedData.settings.longitude);
				location.elevation = Double.valueOf(cachedData.settings.elevation);
				// Israel is detected by the country code being exactly "IL".
				location.inIsrael = MiscUtils.areEqual(cachedData.settings.country, "IL");
				if (cachedData.settings.candleLightingOffset != null)
					location.candleOffset = Integer.valueOf(cachedData.settings.candleLightingOffset);

				new LocationStore(Tables.rb_location.getTableName()).save(MainActivity.this, location);

				// A flag of "Y" stores "0" (Ashkenazi); any other value, including null, stores
				// "1".
				boolean isAshkenazi = MiscUtils.areEqual(cachedData.settings.ashkenaziFlag, "Y");
				PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
						.putString(PrefKeys.key("is_ashkenazis"), isAshkenazi ? PRONUNCIATION_ASHKENAZI : PRONUNCIATION_SEPHARDI).apply();

				// The location mode is forced only on the first successful load, so a later change
				// by the user isn't overwritten.
				if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("initial_loc_set", false)) {
					siddurLib.setLocationMode(1);
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("initial_loc_set", true).apply();
				}

				if (cachedData.settings.tzaisFormula != null) {
					int formula;
					// Unknown names fall to the default and give 1. The stored value is formula
					// minus one, so "getTzais72" maps to 9 and is saved as "8".
					switch (cachedData.settings.tzaisFormula) {
						case "getTzais":
						default:
							formula = 1;
							break;
						case "getTzais36":
							formula = 2;
							break;
						case "getTzais42":
							formula = 3;
							break;
						case "getTzais45":
							formula = 4;
							break;
						case "getTzais50":
							formula = 5;
							break;
						case "getTzais72":
							formula = 9;
							break;
						case "getTzais6":
							formula = 8;
							break;
						case "getTzais95":
							formula = 7;
							break;
					}

					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PrefKeys.key("tzais_formula"), Integer.toString(formula - 1)).apply();
				}

				if (cachedData.settings.zmanimFormula != null) {
					int zmanimFormula;
					// Unlike the tzais key, this value is stored without subtracting one:
					// "getAlos72" is saved as "2".
					switch (cachedData.settings.zmanimFormula) {
						case "getAlosHashachar":
						default:
							zmanimFormula = 1;
							break;
						case "getAlos72":
							zmanimFormula = 2;
							break;
					}

					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PrefKeys.key("zmanim_formula"), Integer.toString(zmanimFormula)).apply();
				}

				if (cachedData.settings.tallisMins != null) {
					int tallisValue = 1;
					// Known minute strings map to options 1 to 4. Any other value, such as "90",
					// is saved raw under tallis_mins and selects option 5.
					switch (cachedData.settings.tallisMins) {
						case "0":
							tallisValue = 1;
							break;
						case "115":
							tallisValue = 2;
							break;
						case "110":
							tallisValue = 3;
							break;
						case "100":
							tallisValue = 4;
							break;
						default:
							PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
									.putString(PrefKeys.key("tallis_mins"), cachedData.settings.tallisMins).apply();

							tallisValue = 5;
							break;
					}

					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PrefKeys.key("tallis_formula"), Integer.toString(tallisValue)).apply();
				}

				// A zero offset is not written, which leaves any value already stored under that
				// key in place.
				if (cachedData.settings.candleLightingOffset != null && !MiscUtils.areEqual(cachedData.settings.candleLightingOffset, "0"))
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PrefKeys.key("candlelighting_offset"), cachedData.settings.candleLightingOffset).apply();

				if (cachedData.settings.havdalahOffset != null && !MiscUtils.areEqual(cachedData.settings.havdalahOffset, "0"))
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
							.putString(PrefKeys.key("havdalah_offset"), cachedData.settings.havdalahOffset).apply();

				// The first load adds the drawer menu; later loads reuse the existing MenuFragment
				// and reload its items.
				if (getFragmentById(R.id.container_leftDrawer) == null)
					showFragment(R.id.container_leftDrawer, MenuFragment.class, null);
				else
					((MenuFragment)getFragmentById(R.id.container_leftDrawer)).loadMenu();

				if (onComplete != null)
					onComplete.run();
			}
		});
	}
	// </editor-fold>

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu taps are ignored while loading; otherwise the current fragment handles the tap
		// before the activity does.
		if (loadingOverlay.isShown())
			return true;

		if (getCurrentFragment() != null && getCurrentFragment().onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void showFragmentInstance(int containerId, Fragment fragment, FragmentTransitionOptions options) {
		// Only the app's own BaseFragment type carries needsInternet; library fragments are shown
		// without the connectivity check.
		if (fragment instanceof com.lorlazo.app.BaseFragment && ((com.lorlazo.app.BaseFragment) fragment).needsInternet()) {
			if (!checkInternet())
				return;
		}

		super.showFragmentInstance(containerId, fragment, options);
	}

	public boolean checkInternet() {
		if (!MiscUtils.isNetworkConnected(this)) {
			UiUtils.showDialog(this, "There has been an error", "Please check your internet connection and try again.", getString(android.R.string.ok));
			return false;
		}

		return true;
	}

	/**
	 * The bundled PDF is copied once into the app's external "Docs" folder and reused after that.
	 * A failed copy deletes the partial file, but the view intent is still sent.
	 */
	private void openShacharitPdf() {
		AssetManager assets = getAssets();
		File f = new File(getExternalFilesDir("Docs"), "Shacharit.pdf");
		if (!f.exists()) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = assets.open("Shacharit.pdf");
				fos = new FileOutputStream(f);
				StreamUtils.copy(is, fos, null);
			} catch (Exception ex) {
				Log.e("tag", ex.getMessage());
				f.delete();
			} finally {
				StreamUtils.closeQuietly(is);
				StreamUtils.closeQuietly(fos);
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");
		IntentUtils.openIntent(this, intent, "No applications found to open PDF");
	}

	/**
	 * Fixed keywords open native screens, and the offline check comes before generic handling so
	 * the siddur page falls back to the local PDF. A null URL that matches nothing does nothing.
	 */
	public void handleUrl(String url, boolean external) {
		if (MiscUtils.areEqual(url, "contact")) {
			openContact();
		} else if (MiscUtils.areEqual(url, "donate")) {
			openDonate();
		} else if (MiscUtils.areEqual(url, "website") || MiscUtils.areEqual(url, "seemore")) {
			openNavigationDrawer();
		} else if (MiscUtils.areEqual(url, "myaccount")) {
			openMyAccount();
		} else if (MiscUtils.areEqual(url, "share")) {
			shareApp();
		} else if (MiscUtils.areEqual(url, "zmanim")) {
			openZmanim();
		} else if (MiscUtils.areEqual(url, "calendar")) {
			openCalendar();
		} else if (MiscUtils.areEqual(url, "sponsor")) {
			openSponsor();
		} else if (MiscUtils.areEqual(url, "otherapps")) {
			openWebsite();
		} else if (!MiscUtils.isNetworkConnected(this) && "http://www.siddur-source.example/siddur.html".equals(url)) {
			openShacharitPdf();
		} else if (url != null) {
			if (external) {
				// When logged in with a template, the URL is embedded at URLREPLACE and every "?"
				// after the first becomes "&". For example "a.php?u=URLREPLACE" with "p?id=3"
				// gives "a.php?u=p&id=3".
				if (isLoggedIn() && cachedData.urlTemplate != null) {
					url = cachedData.urlTemplate.replace("URLREPLACE", url);
					url = ResourceUtils.replaceAfterFirst(url, "?", "&");
				}

				IntentUtils.openUrl(getContext(), url);
			} else {
				showFragment(WebViewFragment.newInstance(url));
			}
		}
	}

	private void showFragment(BaseFragment fragment) {
		showFragmentInstance(R.id.container_center, fragment, null);
	}

	private void showFragmentClass(Class<? extends BaseFragment> cls, Bundle args) {
		showFragment(R.id.container_center, cls, args);
	}

	/* In App Processing */
	private void openSponsor() {
		// Prefers sponsorUrl, falls back to sponsorLink, and does nothing if both are empty; this
		// needs cachedData to be loaded already.
		String url;
		if (!TextUtils.isEmpty(cachedData.settings.sponsorUrl))
			url = cachedData.settings.sponsorUrl;
		else
			url = cachedData.settings.sponsorLink;

		if (TextUtils.isEmpty(url))
			return;

		showFragment(WebViewFragment.newInstance(url));
	}

	private void openCalendar() {
		showFragment(WebViewFragment.newInstance(MyApplication.get(this).config.baseUrl + "cal.php?view=week"));
	}

	private void openWebsite() {
		showFragment(WebViewFragment.newInstance("http://www.vendor.example/" + "android.php#jewish"));
	}

	private void shareApp() {
		// The share text ends with the configured base URL followed by "getapp".
		IntentUtils.shareText(this, null, String.format("Check out %s's mobile app! %sgetapp", "Sample Congregation", MyApplication.get(this).config.baseUrl));
	}

	private void openContact() {
		showFragmentClass(ContactFragment.class, null);
	}

	private void openMyAccount() {
		showFragment(WebViewFragment.newInstance(MyApplication.get(this).config.baseUrl + "members/my-account.php"));
	}

	private void openZmanim() {
		showFragment(ZmanimScreens.createZmanim(false));
	}

	private void openDonate() {
		showFragmentClass(DonateFragment.class, null);
	}

	private void openNavigationDrawer() {
		drawer.openDrawer(Gravity.LEFT);
	}

	private void reserved() {}

	@Override
	public String getScreenName() {
		return "MainActivity";
	}

	// <editor-fold desc="Click Handler">
	public class ClickHandler implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			handleClick(v.getId());
		}

		public void handleClick(int id) {
			switch (id) {
				case R.id.ivPoweredByLorlaZo:
					IntentUtils.openUrl(MainActivity.this, "https://www.platform.example/");
					break;
					
				case R.id.tvShareAlt:
					shareApp();
					break;

				case R.id.tvSponsor:
					openSponsor();
					break;
			}
		}
	}
	public ClickHandler clickHandler;

	// </editor-fold>

	// <editor-fold desc="Constants">
	private static final String PREF_KEY_DATA_CACHE = "PREF_KEY_DATA_CACHE";
	private static final String PREF_KEY_ASKED_FOR_LOCATION = "PREF_KEY_ASKED_FOR_LOCATION";

	/**
	 * Stored as strings under the is_ashkenazis preference key.
	 */
	private static final String PRONUNCIATION_ASHKENAZI = "0";
	private static final String PRONUNCIATION_SEPHARDI = "1";
	// </editor-fold>
	
	private boolean drawerDisabled;
}
