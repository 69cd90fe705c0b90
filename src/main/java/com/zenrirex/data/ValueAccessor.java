package com.zenrirex.data;

import java.util.List;

/**
 * Typed reads and writes of named values in some store (JSON, a Bundle, ContentValues, a cursor).
 * A read of a missing value gives null.
 */
public abstract class ValueAccessor {

    public abstract String getString(String key);

    public abstract Integer getInteger(String key);

    public abstract Boolean getBoolean(String key);

    public abstract Double getDouble(String key);

    public abstract Long getLong(String key);

    public abstract Float getFloat(String key);

    public abstract void putString(String key, String value);

    public abstract void putInteger(String key, Integer value);

    public abstract void putBoolean(String key, Boolean value);

    public abstract void putDouble(String key, Double value);

    /**
     * The nested record under key, or null; stores without nesting (ContentValues) have none.
     */
    public ValueAccessor getChild(String key) {
        return null;
    }

    public List<ValueAccessor> getChildren(String key) {
        return null;
    }

    /**
     * Puts an empty nested record under key and returns it for writing.
     */
    public ValueAccessor putChild(String key) {
        throw new UnsupportedOperationException("No nested values in " + getClass().getSimpleName());
    }

    public List<ValueAccessor> putChildren(String key, int count) {
        throw new UnsupportedOperationException("No nested values in " + getClass().getSimpleName());
    }
}
