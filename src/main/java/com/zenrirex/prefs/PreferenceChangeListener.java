package com.zenrirex.prefs;

/**
 * Told by PreferenceValue after it saves a value.
 */
public interface PreferenceChangeListener
{
    /**
     * Called with the key and the value just saved under it.
     */
    void onPreferenceChanged(String key, Object value);
}
