/*
 * Checks IntPreference against the default shared preferences under the key count. load returns
 * its default when nothing is stored and returns a saved value when there is one. It gives 0 after
 * null is saved, and it falls back to the default again when the stored value is a non-numeric
 * string.
 */
package com.zenrirex.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntPreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesLoadsAndFallsBack() {
        IntPreference pref = new IntPreference("count");
        assertEquals(Integer.valueOf(7), pref.load(context, 7));
        pref.save(context, 3);
        assertEquals(Integer.valueOf(3), pref.load(context, 7));
        pref.save(context, null);
        assertEquals(Integer.valueOf(0), pref.load(context, 7));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("count", "x").commit();
        assertEquals(Integer.valueOf(7), pref.load(context, 7));
    }
}
