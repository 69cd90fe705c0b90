package com.lorlazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlazo.app1122.R;
import com.zenrirex.testing.StandInServerProcess;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What the app's tests share: the stand-in server (one per test class) as the backend, apps that
 * open links, calls, mail, maps and PDFs, and MainActivity started until the backend's data is in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.PlayServicesPresent.class, DeviceShadows.ProviderInstalls.class}, qualifiers = "w400dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RunningApp {

    // Started once per test class and shared by its tests.
    @ClassRule
    public static StandInServerProcess server = new StandInServerProcess();
    MainActivity activity;
    private RecyclerView grid;

    @Before
    public void pointAtServer() throws Exception {
        // Set again before every test, so a test that points baseUrl elsewhere affects only
        // itself.
        MyApplication.getConfig(RuntimeEnvironment.getApplication()).baseUrl = server.baseUrl;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One made-up activity claims the intents the app starts, so they resolve; schemes not
        // listed, such as sms:, find nothing.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        pm.addActivityIfNotPresent(viewer);
        pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, null, "http", "https", "geo", "mailto"));
        pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_VIEW, "application/pdf", "file"));
        pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_DIAL, null, "tel"));
        pm.addIntentFilterForActivity(viewer, filter(Intent.ACTION_SENDTO, null, "mailto"));
    }

    private static IntentFilter filter(String action, String type, String... schemes) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents match only filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            filter.addDataType(type);
        }
        return filter;
    }

    MainActivity start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Returns once the data is in or an error dialog shows, whichever comes first.
        await(() -> activity.cachedData != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        // Drains everything started so far, so a test's nextStarted() sees only its own intents.
        while (nextStarted() != null) {
            // the location permission's request: not one of the app's intents
        }
        return activity;
    }

    /** Waits for the app's background work (its web calls) and runs what it posts back. */
    static void await(Callable<Boolean> done) {
        try {
            // Polls every 20 ms for up to 10 s, running posted work each round so background
            // results land.
            for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            // Wraps exceptions from the condition or the sleep; the timeout's AssertionError is
            // not an Exception and passes through as it is.
            throw new AssertionError(e);
        }
    }

    /** Lets the main thread run what is posted to it. */
    static void settle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the drawer slide: it moves as the screen is drawn. */
    void slideDrawer() {
        View screen = activity.getWindow().getDecorView();
        // Eight frames of 100 ms give the drawer about 800 ms to finish sliding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    /** Waits for a login to be saved, then has the app reload the backend's data. */
    void reloadAfterLogin() {
        await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_KEY_ACCOUNT", null) != null);
        // An array so the lambda can set it.
        boolean[] done = {false};
        // The reload goes through the provider install, which DeviceShadows completes at once.
        activity.installProviderThen(() -> done[0] = true);
        await(() -> done[0]);
    }

    <T> T current(Class<T> type) {
        settle();
        // Throws ClassCastException if another screen is shown.
        return type.cast(activity.getCurrentFragment());
    }

    View find(int id) {
        // Searches only the current screen's views, not the whole activity.
        return activity.getCurrentFragment().getView().findViewById(id);
    }

    /** Clicks the home screen's tile with that title; its views stay while other screens show. */
    void clickTile(String title) {
        settle();
        RecyclerView shown = activity.findViewById(R.id.navGrid);
        // When the home screen is not shown, the grid last seen is used.
        grid = shown != null ? shown : grid;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // getText() gives a CharSequence, hence contentEquals.
            if (title.contentEquals(((TextView) tile.findViewById(R.id.tvItem)).getText())) {
                tile.findViewById(R.id.layoutItem).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    Intent nextStarted() {
        // Null when nothing is left; each call consumes one intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
