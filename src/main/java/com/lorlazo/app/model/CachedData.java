/*
 * Holds the congregation record as plain public fields that DataModel fills by name from the
 * backend JSON and can write to a Bundle and read back. Nested info and settings objects become
 * their own models only when the JSON has an object under those keys.
 */
package com.lorlazo.app.model;

import com.zenrirex.data.DataModel;

/**
 * The congregation's data from the backend, cached between runs.
 */
public class CachedData extends DataModel
{
    public String urlTemplate;
    public String paymentUrlTemplate;
    public String donateUrl;
    /**
     * Kept as JSON text, not parsed into models.
     */
    public String morePagesJson;
    public String accountId;
    /**
     * When the data lacks this key it stays false.
     */
    public boolean enabled;
    public Info info;
    public Settings settings;

    public static class Info extends DataModel
    {
        public String name;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String phone;
        public String email;
        public String website;
        public String latitude;
        public String longitude;
        public String sponsorText;
        public String sponsorName;
        public String currency;
        public String donateText;
        public String donateMessage;
    }

    public static class Settings extends DataModel
    {
        /**
         * Settings values are all text, even numeric ones: JsonHelper's getString turns a JSON
         * number such as 12.5 into "12.5".
         */
        public String name;
        public String city;
        public String state;
        public String zip;
        public String country;
        public String timezone;
        public String latitude;
        public String longitude;
        public String elevation;
        public String candleLightingOffset;
        public String havdalahOffset;
        public String ashkenaziFlag;
        public String tzaisFormula;
        public String zmanimFormula;
        public String tallisMins;
        public String sponsorUrl;
        public String sponsorLink;
    }
}
