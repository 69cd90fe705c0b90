/*
 * Stores an int preference that treats null as 0 both when writing and when used as the default
 * for a read.
 */
package com.zenrirex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class IntPreference
        extends PreferenceValue<Integer>
{
    public IntPreference(String key)
    {
        super(key);
    }

    public int loadInt(Context context)
    {
        // An absent key reads as 0, so loadInt never returns null.
        return loadOrDefault(context, 0);
    }

    @Override
    public void write(SharedPreferences.Editor prefs, String key, Integer value)
    {
        prefs.putInt(key, (value == null) ? 0 : value.intValue());
    }

    @Override
    protected Integer read(SharedPreferences prefs, String key, Integer defaultValue)
    {
        return Integer.valueOf(prefs.getInt(key, (defaultValue == null) ? 0 : defaultValue.intValue()));
    }
}
