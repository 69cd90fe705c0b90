package com.zenrirex.siddurlib.api;

import android.content.Context;

import com.zenrirex.web.WebRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registered user's zmanim push reminders on the siddur API. The edit screen passes the zman
 * id a second time (zmanId2) and, to an update, a flag; the API has no field for either, so
 * neither is sent.
 */
public class ZmanimPushApi {

	public static void getReminders(Context context, WebRequest.Callback<SiddurApi.Response> callback) {
		SiddurApi.send(context, "GET", "reminders", null, callback);
	}

	public static void addReminder(Context context, String zmanId, String locationCode,
			Double latitude, Double longitude, Double elevation, String locationName,
			String zmanId2, String title, Integer offsetMinutes, String timeZone, String days,
			WebRequest.Callback<SiddurApi.Response> callback) {
		SiddurApi.send(context, "POST", "reminders", reminder(zmanId, locationCode, latitude,
				longitude, elevation, locationName, title, offsetMinutes, timeZone, days), callback);
	}

	/**
	 * The body is built just as for addReminder; zmanId2 and flag are taken and dropped.
	 */
	public static void updateReminder(Context context, Integer id, String zmanId,
			String locationCode, Double latitude, Double longitude, Double elevation,
			String locationName, String zmanId2, String title, Integer offsetMinutes,
			String timeZone, String days, boolean flag,
			WebRequest.Callback<SiddurApi.Response> callback) {
		// id goes into the path as it stands and names the reminder to replace.
		SiddurApi.send(context, "PUT", "reminders/" + id, reminder(zmanId, locationCode, latitude,
				longitude, elevation, locationName, title, offsetMinutes, timeZone, days), callback);
	}

	/**
	 * No body is sent; the id in the path picks the reminder.
	 */
	public static void deleteReminder(Context context, Integer id,
			WebRequest.Callback<SiddurApi.Response> callback) {
		SiddurApi.send(context, "DELETE", "reminders/" + id, null, callback);
	}

	/**
	 * The title names the reminder (the server keeps it as its English and Hebrew name).
	 */
	private static JSONObject reminder(String zmanId, String locationCode, Double latitude,
			Double longitude, Double elevation, String locationName, String title,
			Integer offsetMinutes, String timeZone, String days) {
		JSONObject body = new JSONObject();
		try {
			// put with a null value drops the key, so a null argument is left out of the body
			// rather than sent as null.
			body.put("zmanId", zmanId);
			body.put("locationCode", locationCode);
			body.put("latitude", latitude);
			body.put("longitude", longitude);
			body.put("elevation", elevation);
			body.put("locationName", locationName);
			body.put("title", title);
			body.put("offsetMinutes", offsetMinutes);
			body.put("timeZone", timeZone);
			body.put("days", days);
		} catch (JSONException e) {
			// The keys are constants, so put can only fail here on a NaN or infinite coordinate;
			// that surfaces as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
		return body;
	}
}
