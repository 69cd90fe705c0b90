package com.zenrirex.siddurlib;

import android.os.Bundle;

/**
 * The zmanim screens the app opens.
 */
public class ZmanimScreens {

	/**
	 * Today's zmanim for the current location; extended adds the Magen Avraham times.
	 */
	public static ZmanimFragment createZmanim(boolean extended) {
		ZmanimFragment fragment = new ZmanimFragment();
		// Arguments, unlike fields, are kept when the system re-creates the fragment.
		Bundle args = new Bundle();
		args.putBoolean(ZmanimFragment.ARG_KEY_EXTENDED, extended);
		fragment.setArguments(args);
		return fragment;
	}
}
