/*
 * Screen for creating or editing a zmanim push reminder: the user picks a location, a zman, a
 * minute offset and weekdays, then saves or deletes through ZmanimPushApi. onPrepare builds the
 * day names and offset labels and loads the item from the "item" argument bundle, or creates one
 * with all seven days and offset 0. It falls back to the current location, then wires the views.
 * The item, location and dayNames fields are shared by the dialogs, the save path and formatDays,
 * so they must be set up by onPrepare first. A picked location comes back through
 * onLocationSelected, which rebuilds the zman spinner for that place.
 */
package com.zenrirex.siddurlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.data.DatabaseTable;
import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.siddurlib.api.ZmanimPushApi;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.siddurlib.model.ZmanimPushItem;
import com.zenrirex.util.Logger;
import com.zenrirex.util.MiscUtils;
import com.zenrirex.util.UiUtils;
import com.zenrirex.web.WebRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ZmanimPushEditFragment extends SiddurBaseFragment implements
		LocationPickerFragment.LocationSelectionListener {

	/**
	 * Spinner positions match indices in this array. Offsets of zero or less get the "before"
	 * label and positive ones the "after" label. For example, -15 becomes the before-label
	 * formatted with 15, and 0 is shown as 0 minutes before.
	 */
	private static final Integer[] ZMANIM_OFFSETS_MINUTES = { -30, -15, -5, 0,
			5, 15, 30 };

	private ZmanimPushItem item;
	private Location2 location;
	/**
	 * Abbreviated weekday names; index 0 is Sunday, matching the digits stored in item.days.
	 */
	private String[] dayNames;
	private String[] offsetLabels;

	private TextView locationText;
	private TextView daysText;
	private Spinner zmanimSpinner;
	private Spinner minsBeforeSpinner;
	private LinearLayout locationLayout;

	/**
	 * The location picker is given this fragment as its target so its choice returns through
	 * onLocationSelected.
	 */
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.siddurlib_tv_location) {
				LocationPickerFragment locationPicker = LocationPickerFragment
						.newInstance(true, true);
				locationPicker.setTargetFragment(ZmanimPushEditFragment.this,
						0);
				navigateToFragment(locationPicker);
			} else if (id == R.id.siddurlib_tv_days) {
				showDaySelector();
			}
		}
	}

	private void findViews() {
		locationText = findView(R.id.siddurlib_tv_location);
		locationLayout = findView(R.id.layNeedsLocation);
		zmanimSpinner = findView(R.id.siddurlib_spinner_zmanim);
		daysText = findView(R.id.siddurlib_tv_days);
		minsBeforeSpinner = findView(R.id.siddurlib_spinner_mins_before);
	}

	/**
	 * Creates new instance of ZmanimPushEditFragment
	 * 
	 * @return new ZmanimPushEditFragment
	 */
	public static ZmanimPushEditFragment newInstance() {
		return new ZmanimPushEditFragment();
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.edit_reminder);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_zmanim_push_edit,
				container, false);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState,
			CustomManagedFragment.ViewFlags flags) {
		super.onPrepare(savedInstanceState, flags);

		setAnalytics(true, "Edit ZmanimPush");
		
		// Data state is built only when flags.transitionsEnabled is false. Otherwise item,
		// location, dayNames and offsetLabels keep what this instance already holds.
		if (!flags.transitionsEnabled) {
			loadDayNames();

			offsetLabels = new String[ZMANIM_OFFSETS_MINUTES.length];
			for (int i = 0; i < ZMANIM_OFFSETS_MINUTES.length; i++) {
				int offset = ZMANIM_OFFSETS_MINUTES[i];
				int labelId = offset <= 0 ? R.string.x_minutes_before
						: R.string.x_minutes_after;
				offsetLabels[i] = String.format(context.getString(labelId),
						Math.abs(offset));
			}

			// The item == null check means the arguments are read only once. Location is resolved
			// from the item's saved fields.
			if (item == null && getArguments() != null
					&& getArguments().containsKey("item")) {
				Bundle itemBundle = getArguments().getBundle("item");
				item = ZmanimPushItem.fromBundle(
						ZmanimPushItem.class, itemBundle);

				location = locationFromItem(item);
			}

			// A new reminder covers every day with offset 0. Its id stays null, which the menu and
			// saveItem use to tell adding from updating.
			if (item == null) {
				item = new ZmanimPushItem();
				item.days = "0,1,2,3,4,5,6";
				item.offsetMinutes = 0;
			}

			if (location == null) {
				location = getLocationStore().getCurrentLocation();
			}
		}

		// View lookups and listeners are set only when the view was not restored.
		if (!flags.viewRestored) {
			findViews();

			
			ClickListener clickListener = new ClickListener();
			
			locationText.setOnClickListener(clickListener);
			daysText.setOnClickListener(clickListener);

			minsBeforeSpinner.setAdapter(new ArrayAdapter<String>(context,
					R.layout.item_simple_spinner, offsetLabels));

			// If item.offsetMinutes is not one of the listed offsets, no match is found and the
			// spinner keeps its first position (-30).
			if (item != null) {
				for (int i = 0; i < ZMANIM_OFFSETS_MINUTES.length; i++) {
					if (MiscUtils.areEqual(ZMANIM_OFFSETS_MINUTES[i],
							item.offsetMinutes)) {
						minsBeforeSpinner.setSelection(i);
						break;
					}
				}
			}

			updateLocationViews();
		}
	}

	/**
	 * Looks up a stored location by GUID in rb_location when the GUID is positive. If there is no
	 * GUID or no row, it rebuilds a Location2 from the coordinates, name and elevation copied into
	 * the item.
	 */
	private Location2 locationFromItem(ZmanimPushItem item) {
		Location2 loc = null;
		if (item.locationGuid != null && item.locationGuid > 0) {
			loc = new DatabaseTable(Tables.rb_location.getTableName())
					.findFirst(Location2.class, context, "GUID",
							Integer.toString(item.locationGuid));
		}
		if (loc == null) {
			loc = new Location2();
			loc.guid = item.locationGuid;
			loc.name = item.locationName;
			loc.longitude = item.longitude;
			loc.latitude = item.latitude;
			loc.isCurrentLocation = false;
			loc.elevation = item.elevation;
		}
		return loc;
	}

	/**
	 * An absent or invalid location hides the section that needs one and prompts for a tap.
	 * Otherwise the zman list is computed for today at that location, and item.zmanId is
	 * reselected when present; without a match the first zman stays selected.
	 */
	private void updateLocationViews() {
		if (location == null || !location.isValid()) {
			locationLayout.setVisibility(View.GONE);
			locationText.setText(R.string.tap_to_select);
			return;
		}

		locationLayout.setVisibility(View.VISIBLE);
		locationText.setText(location.name);
		daysText.setText(formatDays(item.days));
		ArrayList<ZmanimFragment.ZmanimTime> zmanimTimes = ZmanimFragment
				.getZmanimTimes(context, new Date(), location, false);
		zmanimSpinner.setAdapter(new ArrayAdapter<ZmanimFragment.ZmanimTime>(
				context, R.layout.item_simple_spinner, zmanimTimes));
		if (item.zmanId != null) {
			for (int i = 0; i < zmanimTimes.size(); i++) {
				if (MiscUtils.areEqual(zmanimTimes.get(i).zmanId,
						item.zmanId)) {
					zmanimSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Delete is offered only for items that already have a server id.
		if (item == null || item.id == null) {
			inflater.inflate(R.menu.menu_with_done, menu);
		} else {
			inflater.inflate(R.menu.menu_with_done_delete, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_done) {
			saveItem();
			return true;
		} else if (item.getItemId() == R.id.menu_delete) {
			deleteItem();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * The dialog starts from getCheckedDays. Cancel leaves item.days unchanged.
	 */
	private void showDaySelector() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.days);
		builder.setMultiChoiceItems(dayNames, getCheckedDays(),
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Don't allow them to uncheck last one
						AlertDialog alertDialog = (AlertDialog) dialog;
						// The checked positions may keep entries whose value is false, so the
						// values are counted rather than the size. If a tap leaves no day checked,
						// that day is checked again, so at least one day always stays selected.
						SparseBooleanArray checkedPositions = alertDialog
								.getListView().getCheckedItemPositions();
						int checkedCount = 0;
						for (int i = 0; i < checkedPositions.size(); i++) {
							if (checkedPositions.valueAt(i)) {
								checkedCount++;
							}
						}
						if (checkedCount == 0) {
							alertDialog.getListView().setItemChecked(which, true);
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel, null);
		// OK joins the checked indices, for example Sunday and Tuesday become "0,2", and refreshes
		// the label.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog alertDialog = (AlertDialog) dialog;
						SparseBooleanArray checkedPositions = alertDialog
								.getListView().getCheckedItemPositions();
						ArrayList<String> checkedDays = new ArrayList<String>();
						for (int i = 0; i < dayNames.length; i++) {
							if (checkedPositions.get(i)) {
								checkedDays.add(Integer.toString(i));
							}
						}
						item.days = MiscUtils.join(checkedDays, ",");
						daysText.setText(formatDays(item.days));
					}
				});
		builder.create().show();
	}

	/**
	 * A plain substring test is enough because every stored index is a single digit from 0 to 6.
	 */
	public boolean[] getCheckedDays() {
		boolean[] checkedItems = new boolean[dayNames.length];
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = item.days.contains(Integer.toString(i));
		}
		return checkedItems;
	}

	/**
	 * Requires a valid location; otherwise it only shows a dialog.
	 */
	private void saveItem() {
		if (location == null || !location.isValid()) {
			UiUtils.showDialog(context, -1,
					R.string.please_select_location, R.string.dialog_ok);
			return;
		}

		ZmanimFragment.ZmanimTime selectedZmanim = (ZmanimFragment.ZmanimTime) zmanimSpinner
				.getSelectedItem();
		Integer offset = ZMANIM_OFFSETS_MINUTES[minsBeforeSpinner
				.getSelectedItemPosition()];

		// selectedZmanim is null when the zman spinner has no entries.
		if (selectedZmanim == null || offset == null) {
			UiUtils.showDialog(context, -1,
					R.string.unknown_error, R.string.dialog_ok);
			return;
		}

		getUiHelper().showProgress(true);

		// On success the screen shows a toast and goes back. Errors, including a null response, go
		// to the UI helper and the screen stays open.
		WebRequest.Callback callback = new WebRequest.Callback<SiddurApi.Response>() {
			@Override
			public void onResult(SiddurApi.Response response) {
				getUiHelper().showProgress(false);
				if (response == null || response.hasError()) {
					getUiHelper().handleError(response);
				} else {
					Toast.makeText(context, R.string.zmanim_push_saved, Toast.LENGTH_LONG).show();
					goBack();
				}
			}
		};

		// Sends the location's short time zone name in US English, choosing the daylight or
		// standard form for the current moment. It stays null when the location has no zone id or
		// the lookup throws.
		String timeZone = null;
		if (location.timeZoneId != null) {
			try {
				TimeZone tz = TimeZone.getTimeZone(location.timeZoneId);
				timeZone = tz.getDisplayName(tz.inDaylightTime(new Date()),
						TimeZone.SHORT, Locale.US);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}

		// An existing server id means update; otherwise a new reminder is added.
		if (item.id != null) {
			ZmanimPushApi.updateReminder(context, item.id, selectedZmanim.zmanId,
					location.locationCode, location.latitude,
					location.longitude, location.elevation, location.name,
					selectedZmanim.zmanId, selectedZmanim.title,
					offset, timeZone, item.days, false, callback);
		} else {
			ZmanimPushApi.addReminder(context, selectedZmanim.zmanId,
					location.locationCode, location.latitude,
					location.longitude, location.elevation, location.name,
					selectedZmanim.zmanId, selectedZmanim.title,
					offset, timeZone, item.days, callback);
		}
	}

	/**
	 * Uses item.id, which is set whenever the delete menu entry is shown.
	 */
	private void deleteItem() {
		getUiHelper().showProgress(true);

		ZmanimPushApi.deleteReminder(context,
				item.id, new WebRequest.Callback<SiddurApi.Response>() {

					@Override
					public void onResult(SiddurApi.Response response) {
						getUiHelper().showProgress(false);
						if (response == null || response.hasError()) {
							getUiHelper().handleError(response);
						} else {
							UiUtils.showDialog(context, -1,
									R.string.zmanim_push_deleted, R.string.dialog_ok);
							goBack();
						}
					}

				});
	}

	@Override
	public void onLocationSelected(Location2 loc) {
		// An invalid location is still stored, so updateLocationViews hides the dependent section
		// after the dialog.
		this.location = loc;
		if (!loc.isValid()) {
			UiUtils.showDialog(context, -1,
					R.string.no_location_found, R.string.dialog_ok);
		}
		updateLocationViews();
	}

	/**
	 * Sets DAY_OF_WEEK from 1 to 7 (Sunday to Saturday) on the current week and formats each with
	 * "EEE" in the device locale. As a result, dayNames[0] is Sunday's abbreviation.
	 */
	private void loadDayNames() {
		ArrayList<String> dayNames = new ArrayList<String>(7);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE", Locale.getDefault());
		Calendar calendar = Calendar.getInstance();
		for (int i = 1; i <= 7; i++) {
			calendar.set(Calendar.DAY_OF_WEEK, i);
			dayNames.add(simpleDateFormat.format(calendar.getTime()));
		}
		this.dayNames = new String[7];
		this.dayNames = dayNames.toArray(this.dayNames);
	}

	/**
	 * Output follows week order, not the order in the string. For example, "2,0" in an English
	 * locale gives "Sun, Tue".
	 */
	public String formatDays(String days) {
		ArrayList<String> daysList = new ArrayList<String>();
		for (int i = 0; i < dayNames.length; i++) {
			if (days.contains(Integer.toString(i))) {
				daysList.add(dayNames[i]);
			}
		}
		return MiscUtils.join(daysList, ", ");
	}

	@Override
	public String getScreenName() {
		return "SiddurLib - Edit ZmanimPush";
	}

}
