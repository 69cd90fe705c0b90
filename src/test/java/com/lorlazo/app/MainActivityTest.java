/*
 * Covers MainActivity's home screen: the dates, sponsor line and grid from the backend's data, the
 * theme's images and colours, and the settings handed to the siddur library. Further tests check
 * its fallback to cached data and its error dialogs when the backend is out of reach, and where
 * each grid tile and incoming link leads. Several tests restart the activity with start after
 * changing the configured base URL, the preferences or the network state. Each step therefore runs
 * on the state the one before it left.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.lorlazo.app1122.R;
import com.zenrirex.location.Location2;
import com.zenrirex.siddurlib.SiddurSettings;
import com.zenrirex.siddurlib.ZmanimFragment;
import com.zenrirex.util.DateFormats;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class MainActivityTest extends RunningApp {

    /**
     * Reads from the current fragment's view only, not the whole window.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void homeScreenShowsTheDatesTheGridAndTheBackendsDataAndAppliesItsSettings() {
        start(null);

        // Formats the current date with the app's own formatter, so the expected value follows the
        // day of the run.
        assertEquals(DateFormats.fullDate.format(new Date()), text(R.id.tvEnglishDate));
        JewishCalendar today = new JewishCalendar();
        // The English Hebrew date must read day, a month name of letters and spaces, then year, so
        // "5 Tishrei 5785" would match "5 [A-Za-z ]+ 5785".
        assertTrue(text(R.id.tvHebrewDateEng).matches(today.getJewishDayOfMonth() + " [A-Za-z ]+ " + today.getJewishYear()));
        assertFalse(text(R.id.tvHebrewDateHeb).isEmpty());
        assertFalse(text(R.id.tvParsha).isEmpty());
        assertFalse(text(R.id.tvParshaHeb).isEmpty());
        assertEquals("Sponsored by the Sample Family", text(R.id.tvSponsor));

        RecyclerView grid = (RecyclerView) find(R.id.navGrid);
        // All 13 tiles must be laid out as children, so getChildAt reaches each one by index.
        assertEquals(13, grid.getChildCount());
        for (int i = 0; i < 13; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(MyApplication.getConfig(activity).gridItems[i].title, ((TextView) tile.findViewById(R.id.tvItem)).getText());
            TextView overlay = tile.findViewById(R.id.tvItemOverlay);
            // Only the tile at index 1 may show an overlay; for the rest a missing overlay view
            // and a hidden one both count as none.
            assertEquals(i == 1, overlay != null && overlay.getVisibility() == View.VISIBLE);
        }
        assertEquals("$", ((TextView) grid.getChildAt(1).findViewById(R.id.tvItemOverlay)).getText());

        // The light image header theme: its header and logo images, the footer colour.
        assertEquals(R.drawable.header, shadowOf(((ImageView) find(R.id.ivHeader)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.logo, shadowOf(((ImageView) find(R.id.ivLogo)).getDrawable()).getCreatedFromResId());
        // The footer and the English date backgrounds must both be plain ColorDrawables of the
        // same colour; any other drawable fails the cast.
        assertEquals(Color.parseColor("#2E75B6"), ((ColorDrawable) find(R.id.layFooter).getBackground()).getColor());
        assertEquals(Color.parseColor("#2E75B6"), ((ColorDrawable) find(R.id.tvEnglishDate).getBackground()).getColor());

        // The congregation's settings, where the zmanim screen reads them.
        Location2 location = activity.getSiddurLib().getLocationStore().getCurrentLocation();
        assertEquals("Brooklyn, NY", location.name);
        assertEquals(40.6501, location.latitude, 1e-9);
        assertEquals(-73.94958, location.longitude, 1e-9);
        assertEquals(21.0, location.elevation, 1e-9);
        assertEquals("America/New_York", location.timeZoneId);
        // These formula numbers, offsets and the pronunciation flag must match the congregation's
        // settings as the server sends them.
        assertEquals(4, SiddurSettings.getTzaisFormula(activity));
        assertEquals(2, SiddurSettings.getZmanimFormula(activity));
        assertEquals(2, SiddurSettings.getTallisFormula(activity));
        assertEquals(18, SiddurSettings.getCandleLightingOffset(activity));
        assertEquals(50, SiddurSettings.getHavdalahOffset(activity));
        assertTrue(SiddurSettings.isPronunciationDefault(activity));
    }

    @Test
    public void withTheBackendUnreachableTheCacheIsUsedElseTheErrorDialogShows() {
        start(null);
        // With the server reachable, the first start shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Loopback port 1 makes the connection fail, so this start must fall back on the data
        // cached by the first start.
        MyApplication.getConfig(activity).baseUrl = "http://127.0.0.1:1/";
        start(null);
        assertEquals("Sponsored by the Sample Family", text(R.id.tvSponsor));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the preferences drops the cache, so with the backend still out of reach there
        // is no data; the error dialog's positive button must finish the activity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        start(null);
        assertNull(activity.cachedData);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next start's dialog must carry the no-internet message.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(null);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_internet_connection_found), shadowOf(dialog).getMessage());
    }

    @Test
    public void settingsWithoutACandleLightingOffsetStillFinishTheSetup() throws Exception {
        JSONObject data;
        // Fetches the server's live data, drops one setting, and stores the result as the cache so
        // the activity starts from it while the backend is unreachable.
        try (InputStream in = new URL(server.baseUrl + "api/data").openStream()) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        data.getJSONObject("settings").remove("candleLightingOffset");
        // The backend's data as last saved, read while the backend is out of reach.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_KEY_DATA_CACHE", data.toString()).commit();
        MyApplication.getConfig(RuntimeEnvironment.getApplication()).baseUrl = "http://127.0.0.1:1/";
        start(null);
        settle();
        // A set location and an existing drawer list show that setup ran past the missing offset.
        assertEquals("Brooklyn, NY", activity.getSiddurLib().getLocationStore().getCurrentLocation().name);
        assertNotNull(activity.findViewById(R.id.listView1));
    }

    @Test
    public void eachGridLinkOpensItsScreen() {
        start(null);
        String base = server.baseUrl;

        // Contact, Donate and Zmanim open native fragments. Donate and Zmanim are clicked with no
        // back in between, which works only because clickTile keeps the grid views it last saw
        // shown.
        clickTile("Contact Us");
        assertNotNull(current(ContactFragment.class));
        activity.onBackPressed();
        assertNotNull(current(MainFragment.class));
        clickTile("Donate");
        assertNotNull(current(DonateFragment.class));
        clickTile("Zmanim");
        assertNotNull(current(ZmanimFragment.class));

        // Each pair holds a tile title and the URL its web screen must hold; the first three are
        // built from the server base, the rest are fixed addresses.
        String[][] pages = {
                {"Calendar", base + "cal.php?view=week"},
                {"My Account", base + "members/my-account.php"},
                {"Sponsor", base + "sponsor.php"},
                {"Other Apps", "http://www.vendor.example/android.php#jewish"},
                {"Siddur", "http://www.siddur-source.example/siddur.html"},
                {"Events", "http://www.sample-congregation.example/events.php"},
        };
        for (String[] page : pages) {
            clickTile(page[0]);
            assertEquals(page[1], current(WebViewFragment.class).url);
        }

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        // The drawer moves only as frames are drawn, so slideDrawer must run after See More opens
        // it and again after back closes it.
        clickTile("See More");
        slideDrawer();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        slideDrawer();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));

        clickTile("Share App");
        // The started intent wraps the send intent in EXTRA_INTENT, and the share text must end
        // with the server's getapp link.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out Sample Congregation's mobile app! " + base + "getapp", share.getStringExtra(Intent.EXTRA_TEXT));

        // Not logged in, the external page opens as it is.
        clickTile("Classes");
        assertEquals(Uri.parse("http://www.sample-congregation.example/classes.php"), nextStarted().getData());

        // Offline, the siddur is the PDF shipped with the app.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        clickTile("Siddur");
        Intent pdf = nextStarted();
        assertEquals("application/pdf", pdf.getType());
        // The shipped PDF must exist at the intent's path as a file that is not empty.
        assertTrue(new File(pdf.getData().getPath()).length() > 0);
    }

    @Test
    public void linksOpenTheWebScreenOrGoOutsideAndAUuidLogsIn() {
        // The lorlazo link must open the same host and path over http in the web screen, while the
        // uuid extra starts a login that reloadAfterLogin waits for.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("lorlazo://www.sample-congregation.example/events.php")).putExtra("uuid", "member-1"));
        assertEquals("http://www.sample-congregation.example/events.php", current(WebViewFragment.class).url);
        reloadAfterLogin();
        assertTrue(activity.isLoggedIn());

        // A link to another host is not shown in the app but handed to an outside viewer.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/page")));
        assertEquals(Uri.parse("https://www.example.org/page"), nextStarted().getData());

        // Logged in, the external page goes through the backend's URL template.
        activity.onBackPressed();
        clickTile("Classes");
        assertEquals(Uri.parse(server.baseUrl + "app-login.php?to=http://www.sample-congregation.example/classes.php"), nextStarted().getData());
    }
}
