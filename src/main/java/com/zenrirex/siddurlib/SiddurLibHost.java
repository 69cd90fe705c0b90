package com.zenrirex.siddurlib;

import com.zenrirex.web.WebCalls;

/**
 * The activity that hosts the siddur screens: it holds the siddur module and shows its loading,
 * the screens' busy state and their errors.
 */
public interface SiddurLibHost {

	/**
	 * Gives the screens access to the module's location store.
	 */
	ActivityModuleSiddurLib getSiddurLib();

	/**
	 * The module started or finished loading (the device location).
	 */
	void onLoadingChanged(boolean loading);

	/**
	 * A screen started or finished a request.
	 */
	void onBusyChanged(boolean busy);

	/**
	 * Shows a failed request from a screen.
	 */
	void showError(WebCalls.Failure failure);
}
