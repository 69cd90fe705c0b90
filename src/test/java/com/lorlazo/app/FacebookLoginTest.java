package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorlazo.app1122.R;
import com.zenrirex.testing.StandInServerProcess;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * A page's Facebook login link in the web screen: the Facebook service's part is played through
 * the SDK's current access token, or its activity's answer for a cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.PlayServicesPresent.class, DeviceShadows.ProviderInstalls.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FacebookLoginTest {

    private static StandInServerProcess server;
    private MainActivity activity;
    private WebView webView;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServerProcess();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openWebScreen() {
        // Nothing in these tests may reach Facebook's own servers.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        MyApplication.getConfig(RuntimeEnvironment.getApplication()).baseUrl = server.baseUrl;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.cachedData != null);
        activity.handleUrl(server.baseUrl + "events.php", false);
        shadowOf(Looper.getMainLooper()).idle();
        webView = activity.findViewById(R.id.webView);
        webView.loadUrl("about:blank");
    }

    private void signInWith(String token) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AccessToken.setCurrentAccessToken(token == null ? null
                : new AccessToken(token, FacebookSdk.getApplicationId(), "user-" + token, null, null, null, null, null, null));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl + "facebook-login");
    }

    @Test
    public void tokenLogsInToTheBackendAndReloadsThePage() {
        signInWith("good-token");
        waitFor(() -> !"about:blank".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(server.baseUrl + "events.php", shadowOf(webView).getLastLoadedUrl());
        assertNotEquals(null, PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_KEY_ACCOUNT", null));
    }

    @Test
    public void refusedLoginShowsTheError() {
        signInWith("bad");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Facebook login refused", message.getText().toString());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cancelChangesNothing() {
        signInWith(null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
