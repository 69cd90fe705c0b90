/*
 * Adapts an Android ContentValues to the ValueAccessor interface, so callers can read and write
 * typed column values by key. The wrapped object is modified in place, and getValues returns it.
 * Numeric getters pass straight through to ContentValues. The boolean getter also accepts text
 * flags. The setters store a null as an explicit null entry, except a null _id, which removes the
 * key.
 */
package com.zenrirex.data;

import android.content.ContentValues;
import android.content.Context;

import com.zenrirex.util.MiscUtils;

public class ContentValuesWrapper extends ValueAccessor {

    private ContentValues values;
    private final Context context;

    public ContentValuesWrapper(ContentValues values, Context context) {
        this.values = values;
        this.context = context;
    }

    @Override
    public String getString(String key) {
        return values.getAsString(key);
    }

    @Override
    public Integer getInteger(String key) {
        return values.getAsInteger(key);
    }

    @Override
    public Boolean getBoolean(String key) {
        // If the stored value is null or does not read as true, the string form is checked against
        // "true", "1" and "Y" exactly, with case kept. For example, a stored "Y" is reported as
        // true. When there is no string form, the original null or false is returned.
        Boolean value = values.getAsBoolean(key);
        if (value == null || !value) {
            String text = getString(key);
            if (text != null) {
                value = MiscUtils.areEqual(text, "true") || MiscUtils.areEqual(text, "1") || MiscUtils.areEqual(text, "Y");
            }
        }

        return value;
    }

    @Override
    public Double getDouble(String key) {
        return values.getAsDouble(key);
    }

    @Override
    public Long getLong(String key) {
        return values.getAsLong(key);
    }

    @Override
    public Float getFloat(String key) {
        return values.getAsFloat(key);
    }

    public ContentValues getValues() {
        return values;
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            // A null _id removes the key instead of storing an explicit null, so the key is absent
            // from the values. The key match is exact and case-sensitive.
            if (MiscUtils.areEqual(key, "_id")) {
                values.remove(key);
            }
            else {
                values.putNull(key);
            }
        }
        else {
            values.put(key, value);
        }
    }

    @Override
    public void putInteger(String key, Integer value) {
        if (value == null) {
            if (MiscUtils.areEqual(key, "_id")) {
                values.remove(key);
            }
            else {
                values.putNull(key);
            }
        }
        else {
            values.put(key, value);
        }
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        if (value == null) {
            values.putNull(key);
        }
        else {
            // Booleans are stored as the integers 1 and 0, not as Boolean objects.
            values.put(key, value ? 1 : 0);
        }
    }

    @Override
    public void putDouble(String key, Double value) {
        if (value == null) {
            values.putNull(key);
        }
        else {
            values.put(key, value);
        }
    }

}
