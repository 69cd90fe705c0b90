package com.zenrirex.data;

import java.util.List;

/**
 * Typed reads and writes of named values in some store (JSON, a Bundle, ContentValues, a cursor).
 * A read of a missing value gives null. Long and float reads and writes throw in the stores that
 * lack them.
 */
public abstract class ValueAccessor {

    public abstract String getString(String key);

    public abstract Integer getInteger(String key);

    public abstract Boolean getBoolean(String key);

    public abstract Double getDouble(String key);

    /**
     * The defaults throw, and each store overrides what it holds. A JsonHelper, for one, has no
     * puts, so writing a model to JSON throws.
     */
    public Long getLong(String key) {
        throw unsupported();
    }

    public Float getFloat(String key) {
        throw unsupported();
    }

    public void putString(String key, String value) {
        throw unsupported();
    }

    public void putInteger(String key, Integer value) {
        throw unsupported();
    }

    public void putBoolean(String key, Boolean value) {
        throw unsupported();
    }

    public void putDouble(String key, Double value) {
        throw unsupported();
    }

    /**
     * The nested record under key, or null; stores without nesting (ContentValues) have none.
     */
    public ValueAccessor getChild(String key) {
        // With null, DataModel.read leaves nested model fields unchanged.
        return null;
    }

    public List<ValueAccessor> getChildren(String key) {
        return null;
    }

    /**
     * Puts an empty nested record under key and returns it for writing.
     */
    public ValueAccessor putChild(String key) {
        throw unsupported();
    }

    private UnsupportedOperationException unsupported() {
        // Names the concrete store, e.g. "Not in JsonHelper".
        return new UnsupportedOperationException("Not in " + getClass().getSimpleName());
    }
}
