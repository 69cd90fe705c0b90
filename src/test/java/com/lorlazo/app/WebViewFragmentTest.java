/*
 * Tests the in-app web screen by opening pages through handleUrl and then calling the fragment's
 * WebViewClient and DownloadListener directly through the web view's shadow, since no real page
 * loads. Checks cover the app's header on each load and how payment, tel, mailto, geo, same-site
 * and unhandled links are routed. They also cover download naming and the storage permission, the
 * share and logout menu items, and stepping back through page history. open stores the page's web
 * view in a field that later calls and assertions read.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import com.lorlazo.app1122.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class WebViewFragmentTest extends RunningApp {

    private WebView web;

    /**
     * Routes the URL, settles, and keeps the page's web view in the field; the cast in current
     * fails if some other screen came up.
     */
    private WebViewFragment open(String url) {
        activity.handleUrl(url, false);
        WebViewFragment page = current(WebViewFragment.class);
        web = page.getView().findViewById(R.id.webView);
        return page;
    }

    /** The menu the action bar would show, as the activity and its screens fill it. */
    private Menu menu() {
        // A PopupMenu supplies a real Menu outside any action bar, and onCreatePanelMenu lets the
        // activity and its fragment add their items as for the options panel.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    @Test
    public void thePageLoadsWithTheAppsHeaderAndItsLinksGoWhereTheyShould() {
        // As on a later run: the location permission, asked at the first start, is not pending.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_KEY_ASKED_FOR_LOCATION", true).commit();
        start(null);
        String base = server.baseUrl;
        open(base + "events.php");
        ShadowWebView shadow = shadowOf(web);
        assertEquals(base + "events.php", shadow.getLastLoadedUrl());
        // The header must be sent on the first load and again on each in-app navigation, as
        // checked after history.php.
        assertEquals("YOUR_APP_ID", shadow.getLastAdditionalHttpHeaders().get("X-SC-APP-ID"));

        WebViewClient client = shadow.getWebViewClient();
        // A payment link is taken over and opened outside through the app-pay template: the path
        // goes in "to" and its query follows, so payment.php?amount=18 becomes
        // app-pay.php?to=<base>payment.php&amount=18.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "payment.php?amount=18"));
        assertEquals(Uri.parse(base + "app-pay.php?to=" + base + "payment.php&amount=18"), nextStarted().getData());
        client.shouldOverrideUrlLoading(web, "tel:5550100");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        client.shouldOverrideUrlLoading(web, "mailto:office@example.org");
        assertEquals(Uri.parse("mailto:office@example.org"), nextStarted().getData());
        client.shouldOverrideUrlLoading(web, "geo:40.65,-73.95");
        assertEquals(Uri.parse("geo:40.65,-73.95"), nextStarted().getData());
        // A same-site page stays inside: no intent starts, and the web view loads it itself with
        // the header.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "history.php"));
        assertNull(nextStarted());
        assertEquals(base + "history.php", shadow.getLastLoadedUrl());
        assertEquals("YOUR_APP_ID", shadow.getLastAdditionalHttpHeaders().get("X-SC-APP-ID"));

        // A download asks for the storage permission first and starts once it is granted.
        shadow.getDownloadListener().onDownloadStart(base + "files/bulletin.pdf", "UA", "attachment; filename=bulletin.pdf", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is enqueued before the grant; the grant is then passed to
        // onRequestPermissionsResult, which must enqueue exactly one request.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadIsSavedUnderTheServersPlainFileNameInDownloads() {
        start(null);
        open(server.baseUrl + "events.php");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Bulletin May.pdf");
        // No Content-Disposition, a quoted name, a name with the server's folder.
        String[] dispositions = {null, "attachment; filename=\"Bulletin May.pdf\"", "inline; filename=files/Bulletin May.pdf"};
        // All three dispositions must lead to the same title and file: the URL's %20 becomes a
        // space, the quotes are dropped and the folder part is cut.
        for (int i = 0; i < dispositions.length; i++) {
            shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl + "Bulletin%20May.pdf", "UA", dispositions[i], "application/pdf", 100);
            // getRequest(i) pairs each disposition with the i-th enqueued request, so each call
            // must enqueue exactly one.
            DownloadManager.Request request = shadowOf(downloads).getRequest(i);
            assertEquals("Bulletin May.pdf", shadowOf(request).getTitle().toString());
            assertEquals(saved.getPath(), shadowOf(request).getDestination().getPath());
        }
    }

    @Test
    public void aLinkThatNoAppOpensShowsAMessage() {
        start(null);
        open(server.baseUrl + "events.php");
        // With checkActivities on, starting an intent that no activity matches fails, and sms is
        // in none of the viewer's filters, so the link must end in a toast while still being
        // reported as handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:5550100"));
        assertEquals("No application found to open sms:5550100", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndLogoutMenusAndBackThroughThePageHistory() throws Exception {
        // The uuid extra logs in as member-2, and reloadAfterLogin waits for the saved account and
        // the reloaded data.
        start(new Intent().putExtra("uuid", "member-2"));
        reloadAfterLogin();
        assertTrue(activity.isLoggedIn());
        String base = server.baseUrl;

        open(base + "about.php");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An anonymous WebView subclass supplies the page title that the share text must begin
        // with.
        client.onPageFinished(new WebView(activity) {
            @Override
            public String getTitle() {
                return "About Us";
            }
        }, base + "about.php");
        Menu menu = menu();
        // On an ordinary page the menu offers share but not logout; on the account page it is the
        // other way round.
        assertNull(menu.findItem(R.id.action_logout));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("About Us " + base + "about.php", share.getStringExtra(Intent.EXTRA_TEXT));

        // Pages opened from links are stepped back through before the screen is left; the web
        // view's history of the pages it loaded is played here.
        shadowOf(web).pushEntryToHistory(base + "about.php");
        client.shouldOverrideUrlLoading(web, base + "rabbi.php");
        shadowOf(web).pushEntryToHistory(base + "rabbi.php");
        // The first back must step the web view back to about.php and keep the web screen; the
        // second, with no history left, must return to the home screen.
        activity.onBackPressed();
        assertEquals(base + "about.php", web.getUrl());
        assertNotNull(current(WebViewFragment.class));
        activity.onBackPressed();
        assertNotNull(current(MainFragment.class));

        WebViewFragment account = open(base + "members/my-account.php");
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "members/my-account.php");
        menu = menu();
        assertNull(menu.findItem(R.id.action_share));
        activity.onOptionsItemSelected(menu.findItem(R.id.action_logout));
        assertEquals(base + "logout.php", shadowOf(web).getLastLoadedUrl());
        // The web view's load of the logout page, played here, ends the login on the backend.
        try (InputStream page = new URL(base + "logout.php").openStream()) {
            page.readAllBytes();
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, base + "logout.php");
        // The wait needs both the login to end and the account screen to be replaced, which must
        // follow the logout page's finish.
        await(() -> !activity.isLoggedIn() && activity.getCurrentFragment() != account);
        assertNotNull(current(MainFragment.class));
        assertFalse(activity.isLoggedIn());
    }
}
