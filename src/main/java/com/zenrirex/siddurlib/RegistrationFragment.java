/*
 * Offers registration with the siddur API plus a skip button. Both end in goOn, which replaces
 * this screen with the fragment class named in the arguments. Registering shows progress, calls
 * SiddurApi.register and, on success, marks the user logged in before moving on. An error response
 * is shown through the host, and the screen stays.
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrirex.app.BaseFragment;
import com.zenrirex.app.FragmentTransitionOptions;
import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.util.Logger;
import com.zenrirex.web.WebRequest;

/**
 * Registers the user with the siddur API, then goes on to the screen
 * named by ARG_KEY_BASE_FRAGMENT in place of this one; skipping goes there unregistered, and
 * ARG_KEY_HIDE_SKIP hides the skip button.
 */
public class RegistrationFragment extends SiddurBaseFragment {

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.register);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_registration, container, false);
	}

	@Override
	protected void onPrepare(Bundle savedInstanceState, CustomManagedFragment.ViewFlags flags) {
		super.onPrepare(savedInstanceState, flags);
		setAnalytics(true, "Registration");

		View skipButton = findView(R.id.siddurlib_btn_skip);
		// An absent ARG_KEY_HIDE_SKIP reads as false, so the skip button shows by default.
		skipButton.setVisibility(getArguments().getBoolean("ARG_KEY_HIDE_SKIP") ? View.GONE : View.VISIBLE);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});
		findView(R.id.siddurlib_btn_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUiHelper().showProgress(true);
				SiddurApi.register(context, new WebRequest.Callback<SiddurApi.Response>() {
					@Override
					public void onResult(SiddurApi.Response response) {
						getUiHelper().showProgress(false);
						if (response.hasError()) {
							getUiHelper().handleError(response);
						} else {
							// Only a response without an error marks the user as logged in.
							SiddurSettings.setUserLoggedIn(context, true);
							goOn();
						}
					}
				});
			}
		});
	}

	private void goOn() {
		try {
			// The next screen is not added to the back stack, so pressing back from it does not
			// return here.
			navigateToWithOptions(BaseFragment.loadFragmentClass(getArguments().getString("ARG_KEY_BASE_FRAGMENT")),
					null, new FragmentTransitionOptions().setAddToBackStack(false));
		} catch (ClassNotFoundException e) {
			// An unknown class name is only logged, and the user stays on this screen.
			Logger.logException(e);
		}
	}

	@Override
	public String getScreenName() {
		return "SiddurLib - Registration";
	}
}
