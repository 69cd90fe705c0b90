/*
 * Converts a Bundle to a JSONObject and back, recursing into nested bundles and objects so that
 * the tree keeps its shape.
 */
package com.zenrirex.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Bundles to JSON and back, for the plain values a Location's extras hold (strings, numbers,
 * booleans and nested bundles).
 */
public class BundleUtils {

    public static JSONObject toJson(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // JSONObject.wrap turns a null value into JSONObject.NULL, which fromJson then skips,
            // so a null entry does not survive the round trip.
            json.put(key, value instanceof Bundle ? toJson((Bundle) value) : JSONObject.wrap(value));
        }
        return json;
    }

    public static Bundle fromJson(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // The order of checks matters: Integer and Long must come before the general Number
            // case, which would otherwise turn them into doubles; a JSONArray reaches the last
            // branch and is stored as its JSON text.
            if (value instanceof JSONObject) {
                bundle.putBundle(key, fromJson((JSONObject) value));
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
