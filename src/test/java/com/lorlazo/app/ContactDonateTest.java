/*
 * Exercises the contact and donate screens against the test server's data. Each test starts
 * MainActivity through the shared base and routes to a screen with handleUrl. It then reads that
 * screen's views and drains the started intents with nextStarted to see where each tap leads. The
 * contact test edits the cached info in place and routes again, so each later assertion depends on
 * the edits before it. The map test swaps in a MapView shadow whose static flag records the last
 * lifecycle call.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.MapView;
import com.lorlazo.app.model.CachedData;
import com.lorlazo.app1122.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

public class ContactDonateTest extends RunningApp {

    /**
     * Casts the view the current fragment holds under that id, so a view that is not a TextView
     * throws ClassCastException and a missing one leaves null.
     */
    private TextView row(int id) {
        return (TextView) find(id);
    }

    @Test
    public void contactShowsTheRowsTheDataHasAndEachRowActs() {
        start(null);
        activity.handleUrl("contact", false);
        current(ContactFragment.class);
        assertEquals("Sample Congregation", row(R.id.tvName).getText().toString());
        assertEquals("100 Sample Street\nSuite 2\nBrooklyn, NY 11230 USA", row(R.id.tvAddress).getText().toString());
        assertEquals("(555) 010-0100", row(R.id.tvPhone).getText().toString());
        assertEquals("office@sample-congregation.example", row(R.id.tvEmail).getText().toString());
        // The website row must show the server's base URL unchanged, so the expected text follows
        // whatever address the server was given.
        assertEquals(server.baseUrl, row(R.id.tvWebSite).getText().toString());

        row(R.id.tvPhone).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected data string runs the displayed number through Uri.encode, so the dial
        // intent must carry the encoded form, not the raw text.
        assertEquals("tel:" + Uri.encode("(555) 010-0100"), dial.getDataString());
        row(R.id.tvEmail).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"office@sample-congregation.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Sample Congregation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        row(R.id.tvWebSite).performClick();
        assertEquals(Uri.parse(server.baseUrl), nextStarted().getData());
        row(R.id.tvDirections).performClick();
        // Only the prefix is checked: the directions intent is a geo URI with the coordinates,
        // followed by a query whose text is not fixed here.
        assertTrue(nextStarted().getDataString().startsWith("geo:40.6501,-73.94958?q="));

        // Edits the very Info object the activity holds, so the next handleUrl renders the changed
        // values with no reload; empty strings and nulls alike must hide every row in the loop.
        CachedData.Info info = activity.cachedData.info;
        info.name = "";
        info.address1 = null;
        info.address2 = "";
        info.zip = null;
        info.phone = null;
        info.email = "";
        info.website = null;
        activity.handleUrl("contact", false);
        current(ContactFragment.class);
        for (int id : new int[]{R.id.tvName, R.id.tvAddress, R.id.tvPhone, R.id.tvEmail, R.id.tvWebSite}) {
            assertEquals(View.GONE, row(id).getVisibility());
        }
        // Bringing back only address1 and zip, with country now null, restores the address as two
        // lines; the expected text drops the country suffix seen earlier but keeps the city and
        // state.
        info.address1 = "1 Main St";
        info.zip = "11230";
        info.country = null;
        activity.handleUrl("contact", false);
        current(ContactFragment.class);
        assertEquals("1 Main St\nBrooklyn, NY 11230", row(R.id.tvAddress).getText().toString());
    }

    /** Whether the map view was last resumed or paused. */
    @Implements(MapView.class)
    public static class MapLifecycle extends ShadowViewGroup {
        /**
         * Static, so the test reads it without reaching a shadow instance; it holds whatever the
         * last onResume or onPause call on a MapView set.
         */
        static boolean resumed;

        @Implementation
        protected void onResume() {
            resumed = true;
        }

        @Implementation
        protected void onPause() {
            resumed = false;
        }
    }

    @Test
    @Config(shadows = MapLifecycle.class)
    public void theMapPausesWhileTheAppIsAwayAndResumesOnReturn() {
        start(null);
        activity.handleUrl("contact", false);
        current(ContactFragment.class);
        assertTrue(MapLifecycle.resumed);
        // Pausing the activity must reach the map's onPause, while the resume is checked only
        // after settle lets the posted main-thread work run.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertFalse(MapLifecycle.resumed);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
        assertTrue(MapLifecycle.resumed);
    }

    @Test
    public void eachAmountOpensTheDonateUrlWithItAndTheOtherAmountAsksForOne() {
        start(null);
        activity.handleUrl("donate", false);
        current(DonateFragment.class);
        assertTrue(row(R.id.tvSponsor).getText().toString().startsWith("Thank you for supporting Sample Congregation."));
        // The two arrays run in parallel: index i pairs a tile id with the amount its first child
        // shows and the URL carries, so layout50 must show "$50" and open payment.php?amount=50.
        int[] layouts = {R.id.layout18, R.id.layout36, R.id.layout50, R.id.layout100, R.id.layout180, R.id.layout360};
        String[] amounts = {"18", "36", "50", "100", "180", "360"};
        for (int i = 0; i < layouts.length; i++) {
            LinearLayout amount = (LinearLayout) find(layouts[i]);
            assertEquals("$" + amounts[i], ((TextView) amount.getChildAt(0)).getText().toString());
            amount.performClick();
            assertEquals(Uri.parse(server.baseUrl + "payment.php?amount=" + amounts[i]), nextStarted().getData());
        }

        // The other-amount tile opens a dialog; typing 72 and pressing the positive button must
        // start payment.php?amount=72 once settle runs the posted work.
        find(R.id.layoutOtherAmount).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.other_amount), shadowOf(dialog).getTitle());
        ((EditText) dialog.findViewById(R.id.etAmt)).setText("72");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Uri.parse(server.baseUrl + "payment.php?amount=72"), nextStarted().getData());
    }
}
