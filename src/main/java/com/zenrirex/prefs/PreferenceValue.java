/*
 * Wraps one key of the default SharedPreferences with typed access, leaving subclasses to supply
 * only read and write. save writes through an editor, applies it and then notifies the change
 * listener if there is one. load goes through readSafely, which turns a stored value of the wrong
 * type into the default instead of an exception.
 */
package com.zenrirex.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenrirex.util.Logger;

public abstract class PreferenceValue<T>
{
    private final String key;
    private Context context;
    private PreferenceChangeListener changeListener;
    private SharedPreferences preferences;

    protected PreferenceValue(String key)
    {
        this.key = key;
        this.preferences = null;
        this.context = null;
        this.changeListener = null;
    }

    public final void save(Context context, T data)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = prefs.edit();
        write(editor, this.key, data);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a load right after sees the new value.
        editor.apply();
        if (changeListener != null)
        {
            changeListener.onPreferenceChanged(this.key, data);
        }
    }

    public final T load(Context context, T defaultValue)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return readSafely(prefs, this.key, defaultValue);
    }

    public final T loadOrDefault(Context context, T defaultValue)
    {
        // This also covers a subclass read that returns null, which falls back to the default.
        final T result = load(context, defaultValue);
        if (result != null)
        {
            return result;
        }
        return defaultValue;
    }

    // Falls back to the default when the stored value has another type
    private T readSafely(SharedPreferences prefs, String key, T defaultValue)
    {
        try
        {
            return read(prefs, key, defaultValue);
        }
        catch (ClassCastException exception)
        {
            Logger.logException(exception);
        }

        // This is reached only when read threw ClassCastException, after it has been logged.
        return defaultValue;
    }

    protected abstract void write(SharedPreferences.Editor editor, String key, T value);

    protected abstract T read(SharedPreferences prefs, String key, T defaultValue);
}
