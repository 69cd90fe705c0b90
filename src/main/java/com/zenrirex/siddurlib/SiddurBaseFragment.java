package com.zenrirex.siddurlib;

import android.content.Context;
import android.os.Bundle;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.data.LocationStore;
import com.zenrirex.web.WebCalls;

/**
 * Base of the siddur screens; their activity is a SiddurLibHost.
 */
public abstract class SiddurBaseFragment extends CustomManagedFragment {

	/**
	 * Set in onAttach; null before the first attach.
	 */
	protected Context context;
	/**
	 * An inner class, so that each helper reaches its own fragment's getLibHost.
	 */
	private final UiHelper uiHelper = new UiHelper();

	/**
	 * The siddur screens add their own menu items.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Null while detached.
	 */
	protected SiddurLibHost getLibHost() {
		// Throws if the activity is not a SiddurLibHost.
		return (SiddurLibHost) getActivity();
	}

	public UiHelper getUiHelper() {
		return uiHelper;
	}

	public LocationStore getLocationStore() {
		// Works only while attached, since getLibHost is null otherwise.
		return getLibHost().getSiddurLib().getLocationStore();
	}

	/**
	 * Shows a screen's progress and errors through its host; nothing while detached.
	 */
	public class UiHelper {

		public void showProgress(boolean show) {
			SiddurLibHost host = getLibHost();
			if (host != null) {
				host.onBusyChanged(show);
			}
		}

		public void handleError(WebCalls.Failure failure) {
			SiddurLibHost host = getLibHost();
			if (host != null) {
				host.showError(failure);
			}
		}
	}
}
