/*
 * Shows the user's zmanim push reminders fetched by ZmanimPushApi.getReminders. Each row reads
 * "name - location", with the Hebrew or English name chosen by the language setting. A user who is
 * not logged in is sent to RegistrationFragment without a back stack entry and shown a dialog, and
 * nothing is loaded. Tapping a row passes that item as a bundle under "item" to
 * ZmanimPushEditFragment, which reads that key. The add menu opens the edit fragment with no
 * arguments, so it starts a new reminder.
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrirex.app.FragmentTransitionOptions;
import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.siddurlib.api.ZmanimPushApi;
import com.zenrirex.siddurlib.model.ZmanimPushItem;
import com.zenrirex.util.UiUtils;
import com.zenrirex.web.WebRequest;

import java.util.List;

public class ZmanimPushListFragment extends SiddurBaseFragment {

	private ListView listView;
	private TextView overlayText;
	private ZmanimPushAdapter adapter;
	private ProgressBar loadingBar;
	private CardView noResultsCard;

	private void findViews() {
		loadingBar = findView(R.id.progress_list);
		noResultsCard = findView(R.id.cardNoResults);
		overlayText = findView(R.id.overlay_text);
		listView = findView(R.id.listView);
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.zmanim_push_reminders);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_loading_cardlist,
				container, false);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState,
			CustomManagedFragment.ViewFlags flags) {
		super.onPrepare(savedInstanceState, flags);

		setAnalytics(true, "ZmanimPushList");

		findViews();

		// The registration screen gets ZmanimFragment as its base and hides its skip option.
		if (!SiddurSettings.isUserLoggedIn(context)) {
			Bundle args = new Bundle();
			args.putString("ARG_KEY_BASE_FRAGMENT",
					ZmanimFragment.class.getName());
			args.putBoolean("ARG_KEY_HIDE_SKIP", true);
			navigateToWithOptions(RegistrationFragment.class, args,
					new FragmentTransitionOptions().setAddToBackStack(false));
			UiUtils.showDialog(context,
					context.getString(R.string.need_to_register_title),
					context.getString(R.string.need_to_register_message),
					context.getString(R.string.dialog_ok));
			return;
		}

		// The loading bar stays up until the callback. On error, the callback reports it and
		// returns with no adapter set, so the list stays empty.
		loadingBar.setVisibility(View.VISIBLE);

		ZmanimPushApi.getReminders(context,
				new WebRequest.Callback<SiddurApi.Response>() {

					@Override
					public void onResult(SiddurApi.Response response) {
						loadingBar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);					

						if (response == null || response.hasError()) {
							getUiHelper().handleError(response);
							return;
						}

						List<ZmanimPushItem> list = ZmanimPushItem.parseList(
								ZmanimPushItem.class, response.getData());
						
						// An empty server list shows the no-results card above the empty list.
						if (list.size() == 0) {
							noResultsCard.setVisibility(View.VISIBLE);
						} else {
							noResultsCard.setVisibility(View.GONE);
						}

						adapter = new ZmanimPushAdapter(list);
						listView.setAdapter(adapter);
					}
				});

		// adapter is assigned only in the callback. Before that the ListView has no rows, so no
		// click can reach this listener.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ZmanimPushItem item = adapter.getItemAt(position);
				Bundle args = new Bundle();
				args.putBundle("item", item.toBundle());
				navigateTo(ZmanimPushEditFragment.class, args);
			}
		});
	}

	/**
	 * Wraps the parsed reminder list without copying it. Item ids are simply the positions.
	 */
	private class ZmanimPushAdapter extends BaseAdapter {

		private List<ZmanimPushItem> items;

		public ZmanimPushAdapter(List<ZmanimPushItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ZmanimPushItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given one. The language preference is read again for each row
		 * drawn.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_simple_row, parent, false);
			}
			((TextView) convertView.findViewById(R.id.text1))
					.setText(String.format(
							"%s - %s",
							SiddurSettings
									.isHebrewLanguage(context) ? getItemAt(position).hebrewName
									: getItemAt(position).englishName,
							getItemAt(position).locationName));
			return convertView;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_add, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			// The new edit fragment gets no arguments, so it creates a fresh reminder with every
			// day selected.
			navigateToFragment(ZmanimPushEditFragment.newInstance());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public String getScreenName() {
		return "SiddurLib - ZmanimPushList";
	}

}
