package com.zenrirex.location;

import com.zenrirex.data.DataModel;
import com.zenrirex.data.JsonHelper;
import com.zenrirex.util.MiscUtils;

import org.json.JSONObject;

/**
 * A place the zmanim are computed for: a saved or searched place, or the device's own position
 * (isCurrentLocation). Stored in the location table under these field names.
 */
public class Location2 extends DataModel {
	public Integer guid;
	public String name;
	public String city;
	public String state;
	public String zip;
	public String country;
	public String locationCode;
	public Double latitude;
	public Double longitude;
	public Double elevation;
	public String timeZoneId;
	public Boolean inIsrael;
	public Integer candleOffset;
	public Integer mode;
	public Integer timeMode;
	public Boolean observesDst;
	public Boolean manualTz;
	public Boolean locked;
	public Boolean isCurrentLocation;

	/**
	 * Only the coordinates are required; every other field may be null.
	 */
	public boolean isValid() {
		return latitude != null && longitude != null;
	}

	/**
	 * Reads a place-search entry: name, adminName1, countryCode, lat/lng (text), elevation (or
	 * srtm3 where none is known), geonameId and timezone.timeZoneId. The name shown is
	 * "name, adminName1, countryCode" without a repeated or missing part.
	 */
	@Override
	public void fromJson(JSONObject json) {
		JsonHelper entry = new JsonHelper(json);
		city = entry.getString("name");
		state = entry.getString("adminName1");
		country = entry.getString("countryCode");
		locationCode = entry.getString("geonameId");
		latitude = entry.getDouble("lat");
		longitude = entry.getDouble("lng");
		elevation = entry.getDouble("elevation");
		// srtm3 is used when the entry has no elevation.
		if (elevation == null) {
			elevation = entry.getDouble("srtm3");
		}
		JSONObject timezone = entry.getJSONObject("timezone");
		// With no timezone object, timeZoneId stays null, and the zmanim then use the device's
		// default zone.
		timeZoneId = timezone == null ? null : new JsonHelper(timezone).getString("timeZoneId");
		// Only the country code "IL" counts as Israel.
		inIsrael = MiscUtils.areEqual(country, "IL");

		name = city;
		// A state that is empty or equals the city is left out, so "Jerusalem", "Jerusalem", "IL"
		// gives "Jerusalem, IL".
		if (state != null && !state.isEmpty() && !state.equals(city)) {
			name += ", " + state;
		}
		if (country != null) {
			name += ", " + country;
		}
	}
}
