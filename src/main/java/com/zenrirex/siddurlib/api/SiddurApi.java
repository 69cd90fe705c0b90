package com.zenrirex.siddurlib.api;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zenrirex.web.WebCalls;
import com.zenrirex.web.WebRequest;

import org.json.JSONObject;

/**
 * The siddur API: registration, and the calls of the registered user, who is known by the user id
 * that registration answers with; it is saved here and sent with every call.
 */
public class SiddurApi {

	/**
	 * Where the siddur API is served; this machine by default.
	 */
	public static String baseUrl = "http://127.0.0.1:8099/siddur/";

	private static final String PREF_KEY_USER_ID = "siddurlib_user_id";

	/**
	 * A siddur API answer; its data is the "data" value of the body.
	 */
	public static class Response extends WebCalls.Response {

		@Override
		public Object getData() {
			// A body that is not an object, such as an array or the null left after an error, is
			// returned as it is.
			Object body = super.getData();
			return body instanceof JSONObject ? ((JSONObject) body).opt("data") : body;
		}
	}

	/**
	 * Registers a new user; the user id is saved when it succeeds.
	 */
	public static void register(Context context, final WebRequest.Callback<Response> callback) {
		// The application context outlives the caller, so the save does not hold on to an activity
		// that may be gone when the answer arrives.
		final Context appContext = context.getApplicationContext();
		new WebRequest<>(context, "POST", baseUrl + "register", new JSONObject(), Response.class)
				.send(new WebRequest.Callback<Response>() {
					@Override
					public void onResult(Response response) {
						// A failed registration leaves any earlier id in place.
						if (!response.hasError()) {
							// apply() writes to disk in the background, but getUserId sees the new
							// value at once.
							PreferenceManager.getDefaultSharedPreferences(appContext).edit()
									.putString(PREF_KEY_USER_ID, ((JSONObject) response.getData()).optString("userId"))
									.apply();
						}
						// Called only after the id is stored, so calls made from the callback
						// already carry it.
						callback.onResult(response);
					}
				});
	}

	/**
	 * The saved user id; empty before registration.
	 */
	public static String getUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_USER_ID, "");
	}

	/**
	 * A call of the registered user to path (under baseUrl); body null for a GET or DELETE.
	 */
	static void send(Context context, String method, String path, JSONObject body,
			WebRequest.Callback<Response> callback) {
		// appendQueryParameter encodes the id; before registration it is sent as an empty value.
		String url = Uri.parse(baseUrl + path).buildUpon()
				.appendQueryParameter("userId", getUserId(context)).build().toString();
		new WebRequest<>(context, method, url, body, Response.class).send(callback);
	}
}
