/*
 * Unit checks of small helpers, run under Robolectric so that resources, preferences and logging
 * work. They cover stream copying with a stop callback, drawable tinting and keyboard done keys.
 * They also cover crash reporting, whose output is read back from ShadowLog.
 */
package com.zenrirex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copyStopsOnRequestOnlyBelowThreeQuarters() throws Exception {
        byte[] data = new byte[1000];
        Arrays.fill(data, (byte) 7);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The callback returns read < 700, so it asks to stop once 700 of 1000 bytes are written.
        // That is under three quarters, so copy stops there and returns false.
        assertFalse(StreamUtils.copy(new ByteArrayInputStream(data), out, (read, total) -> read < 700, 100));
        assertEquals(700, out.size());

        out = new ByteArrayOutputStream();
        // Here the stop request comes at 800 bytes, past three quarters (750), so copy writes all
        // 1000 bytes and returns true.
        assertTrue(StreamUtils.copy(new ByteArrayInputStream(data), out, (read, total) -> read < 800, 100));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    public void tintResolvesTheColourResource() {
        ColorStateList[] tint = new ColorStateList[1];
        // The anonymous drawable captures the list it is tinted with.
        UiUtils.tintDrawable(context, new ColorDrawable() {
            @Override
            public void setTintList(ColorStateList list) {
                tint[0] = list;
            }
        }, android.R.color.white);
        assertEquals(Color.WHITE, tint[0].getDefaultColor());
    }

    @Test
    public void doneKeys() {
        // The done and search actions count as done, and next does not.
        assertTrue(UiUtils.isDoneKey(EditorInfo.IME_ACTION_DONE, null));
        assertTrue(UiUtils.isDoneKey(EditorInfo.IME_ACTION_SEARCH, null));
        assertFalse(UiUtils.isDoneKey(EditorInfo.IME_ACTION_NEXT, null));
        // With IME_NULL, only an Enter key press counts. Its key-up, another key or no event at
        // all do not count.
        assertTrue(UiUtils.isDoneKey(EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(UiUtils.isDoneKey(EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        assertFalse(UiUtils.isDoneKey(EditorInfo.IME_NULL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(UiUtils.isDoneKey(EditorInfo.IME_NULL, null));
    }

    @Test
    public void reportWritesDetailsAndTheExceptionOnceEnabled() {
        Fabric.with(context, new Crashlytics());
        Logger.init(context, "Test", 0, true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("city", "Springfield").commit();
        // Cleared after setup so that only the report's own lines are read.
        ShadowLog.clear();
        RuntimeException failure = new RuntimeException("boom");

        // Even with a null context, the report lists the default preferences as key, bracketed
        // value and type. It ends with an error entry carrying the exception.
        CrashlyticsHelper.report(null, failure);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        assertTrue(logs.stream().anyMatch(item -> item.msg.startsWith("Server Connection:")));
        assertTrue(logs.stream().anyMatch(item -> item.msg.equals("city: [Springfield] - (java.lang.String)")));
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        assertEquals(Log.ERROR, last.type);
        assertEquals(failure, last.throwable);
        assertTrue(last.msg.contains("UUID="));

        ShadowLog.clear();
        // A null exception logs nothing.
        CrashlyticsHelper.report(context, null);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }
}
