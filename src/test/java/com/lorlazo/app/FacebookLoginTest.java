/*
 * Drives the web screen's facebook-login link after setting or clearing the Facebook SDK's current
 * access token. Each test opens the events page, then loads about:blank, so a later reload shows
 * up as a change of the last loaded URL. A token must log in to the backend, shown by a saved
 * account and a reload, or by an error dialog when refused. Without a token the SDK's own activity
 * starts, and its cancel is answered by hand.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lorlazo.app1122.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page's Facebook login link in the web screen: the Facebook service's part is played through
 * the SDK's current access token, or its activity's answer for a cancel.
 */
public class FacebookLoginTest extends RunningApp {

    private WebView webView;

    @Before
    public void openWebScreen() {
        // Nothing in these tests may reach Facebook's own servers.
        FacebookSdk.setExecutor(command -> { });
        // Explicit-only flushing keeps the app events logger from sending anything on its own.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        start(new Intent());
        activity.handleUrl(server.baseUrl + "events.php", false);
        settle();
        webView = activity.findViewById(R.id.webView);
        webView.loadUrl("about:blank");
    }

    private void signInWith(String token) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        // A token string becomes an AccessToken whose user id is "user-" plus the token, e.g.
        // "user-good-token"; null clears the current token.
        AccessToken.setCurrentAccessToken(token == null ? null
                : new AccessToken(token, FacebookSdk.getApplicationId(), "user-" + token, null, null, null, null, null, null));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.baseUrl + "facebook-login");
    }

    @Test
    public void tokenLogsInToTheBackendAndReloadsThePage() {
        signInWith("good-token");
        // The backend login runs in the background, so await keeps idling the main looper until
        // the web view loads something other than the blank page.
        await(() -> !"about:blank".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(server.baseUrl + "events.php", shadowOf(webView).getLastLoadedUrl());
        assertNotEquals(null, PreferenceManager.getDefaultSharedPreferences(activity).getString("PREF_KEY_ACCOUNT", null));
    }

    @Test
    public void refusedLoginShowsTheError() {
        // The token "bad" must end in a dialog with the refusal message and no reload.
        signInWith("bad");
        await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Facebook login refused", message.getText().toString());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cancelChangesNothing() {
        signInWith(null);
        // With no token the client must start FacebookActivity for a result; answering
        // RESULT_CANCELED must leave no dialog and the blank page still loaded.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }
}
