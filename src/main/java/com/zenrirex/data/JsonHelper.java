/*
 * Each typed getter first checks that the key exists and is not JSON null, then lets JSONObject's
 * opt methods convert the value, so a number stored as text still reads as a number. getInt and
 * the opt-prefixed methods skip that check and fall back to a default instead.
 */
package com.zenrirex.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ValueAccessor over a JSONObject. A missing or null key reads as null (0 for getInt), so callers
 * can test for absence instead of catching.
 */
public class JsonHelper extends ValueAccessor {

    private final JSONObject json;

    public JsonHelper(JSONObject json) {
        this.json = json;
    }

    /**
     * An explicit "key": null counts as absent, so it reads as null rather than as the text
     * "null".
     */
    private boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    @Override
    public String getString(String key) {
        // Non-string values come back as text: 5 reads "5", true reads "true".
        return has(key) ? json.optString(key) : null;
    }

    @Override
    public Integer getInteger(String key) {
        // Coerces: "7" reads 7 and 7.9 reads 7; present text that is no number reads 0, not null.
        return has(key) ? json.optInt(key) : null;
    }

    public int getInt(String key) {
        // Unlike getInteger, a missing key gives 0 here.
        return json.optInt(key, 0);
    }

    @Override
    public Boolean getBoolean(String key) {
        return has(key) ? json.optBoolean(key) : null;
    }

    @Override
    public Double getDouble(String key) {
        return has(key) ? json.optDouble(key) : null;
    }

    @Override
    public Long getLong(String key) {
        return has(key) ? json.optLong(key) : null;
    }

    public JSONObject getJSONObject(String key) {
        return json.optJSONObject(key);
    }

    public float optFloat(String key, float fallback) {
        return (float) json.optDouble(key, fallback);
    }

    public double optDouble(String key, double fallback) {
        return json.optDouble(key, fallback);
    }

    public long optLong(String key, long fallback) {
        return json.optLong(key, fallback);
    }

    @Override
    public ValueAccessor getChild(String key) {
        JSONObject child = json.optJSONObject(key);
        return child == null ? null : new JsonHelper(child);
    }

    @Override
    public List<ValueAccessor> getChildren(String key) {
        // A value that is not an array gives null, the same as a missing key.
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<ValueAccessor> children = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            children.add(new JsonHelper(array.optJSONObject(i)));
        }
        return children;
    }
}
