package com.zenrirex.siddurlib.model;

import com.zenrirex.data.DataModel;

/**
 * One zmanim push reminder as the siddur API keeps it: the zman, where, how many minutes before
 * (negative) or after it, and on which days ("0,1,2" = Sunday to Tuesday).
 */
public class ZmanimPushItem extends DataModel {
	/**
	 * Boxed types, so a value the API leaves out can stay null.
	 */
	public Integer id;
	public String zmanId;
	public String englishName;
	public String hebrewName;
	public String locationName;
	public Integer locationGuid;
	public Double latitude;
	public Double longitude;
	public Double elevation;
	/**
	 * Minutes from the zman; for example, -15 is a quarter hour before it.
	 */
	public Integer offsetMinutes;
	public String days;
}
