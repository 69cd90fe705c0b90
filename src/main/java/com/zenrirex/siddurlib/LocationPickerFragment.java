/*
 * Shows a place-search field and a device-location button, either of which the newInstance
 * arguments can hide. The location the user chooses goes to the target fragment, and the picker
 * then goes back. Pressing the done key runs a GeonamesSearch for the typed text, fills the list
 * with the results' names, and selects the result the user taps. The device button starts a
 * LocationHelper that asks for an address and ignores its SEARCHING reports. Progress shows
 * through the UiHelper while either request runs. The device helper is kept in a field so
 * onDestroyView can stop a search that is still running.
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.location.Location2;
import com.zenrirex.location.LocationHelper;
import com.zenrirex.siddurlib.geonames.GeonamesSearch;
import com.zenrirex.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a location, by place search or the device's position, for its target fragment (a
 * LocationSelectionListener), then goes back to it. The device search hands over an invalid
 * location when it finds nothing.
 */
public class LocationPickerFragment extends SiddurBaseFragment {

	/**
	 * select casts the target fragment to this type, so the target must implement it.
	 */
	public interface LocationSelectionListener {
		void onLocationSelected(Location2 location);
	}

	/**
	 * Replaced on each device-button press; the callback reads this field to stop its own search,
	 * and onDestroyView stops it if the view goes first.
	 */
	private LocationHelper locationHelper;

	/**
	 * @param allowSearch the place search is offered
	 * @param allowDeviceLocation the device's location is offered
	 */
	public static LocationPickerFragment newInstance(boolean allowSearch, boolean allowDeviceLocation) {
		// onPrepare reads these two flags back under the same keys to show or hide the search
		// field and the device button.
		LocationPickerFragment fragment = new LocationPickerFragment();
		Bundle args = new Bundle();
		args.putBoolean("ARG_KEY_SEARCH", allowSearch);
		args.putBoolean("ARG_KEY_DEVICE_LOCATION", allowDeviceLocation);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.location);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_picker, container, false);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
		super.onPrepare(savedInstanceState, flags);
		setAnalytics(true, "LocationPicker");

		final EditText searchText = findView(R.id.siddurlib_et_search);
		final ListView listView = findView(R.id.siddurlib_list_locations);
		View deviceLocation = findView(R.id.siddurlib_tv_device_location);
		searchText.setVisibility(getArguments().getBoolean("ARG_KEY_SEARCH") ? View.VISIBLE : View.GONE);
		deviceLocation.setVisibility(getArguments().getBoolean("ARG_KEY_DEVICE_LOCATION") ? View.VISIBLE : View.GONE);

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so the field handles them normally.
				if (!UiUtils.isDoneKey(actionId, event)) {
					return false;
				}
				getUiHelper().showProgress(true);
				// Searches a single query, using the device locale's country and language.
				GeonamesSearch.searchGeonames(new String[] { v.getText().toString() },
						Locale.getDefault().getCountry(), Locale.getDefault().getLanguage(),
						new GeonamesSearch.SearchCallback<List<Location2>>() {
							@Override
							public void onResults(final List<Location2> results) {
								getUiHelper().showProgress(false);
								// Names are added in result order, so a tap at a list position
								// maps directly to results.get(position).
								List<String> names = new ArrayList<>();
								for (Location2 location : results) {
									names.add(location.name);
								}
								listView.setAdapter(new ArrayAdapter<>(context, R.layout.item_simple_row, names));
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										select(results.get(position));
									}
								});
							}

							@Override
							public void onNoResults() {
								getUiHelper().showProgress(false);
								// With no results only a dialog is shown; the picker stays open
								// for another search.
								UiUtils.showDialog(context, -1, R.string.no_location_found, R.string.dialog_ok);
							}
						});
				return true;
			}
		});

		deviceLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUiHelper().showProgress(true);
				// Address lookup is needed so toLocation2 can fill in the name, city, state and
				// country.
				locationHelper = new LocationHelper(context, getActivity()).setNeedAddress(true)
						.setCallback(new LocationHelper.LocationCallback() {
							@Override
							public void onResult(Location location, List<Address> addresses,
									LocationHelper.SearchState state, boolean fromCache) {
								// Intermediate SEARCHING reports are ignored; the first report in
								// any other state ends the search and makes the selection.
								if (state == LocationHelper.SearchState.SEARCHING) {
									return;
								}
								locationHelper.stopSearch();
								getUiHelper().showProgress(false);
								// When there is no fix, an empty Location2 with null coordinates
								// is passed on; its isValid is false, which tells the target that
								// nothing was found.
								select(location == null ? new Location2()
										: ActivityModuleSiddurLib.toLocation2(context, location, addresses));
							}
						});
				locationHelper.startSearch();
			}
		});
	}

	private void select(Location2 location) {
		((LocationSelectionListener) getTargetFragment()).onLocationSelected(location);
		// Leaves the picker only after the target has been told.
		goBack();
	}

	@Override
	public void onDestroyView() {
		// Stops a device search started from this view before the view is torn down.
		if (locationHelper != null) {
			locationHelper.stopSearch();
		}
		super.onDestroyView();
	}

	@Override
	public String getScreenName() {
		return "SiddurLib - Location Picker";
	}
}
