/*
 * Checks the drawer's list, with its rows built straight from the adapter. They must repeat the
 * grid's titles, then a header, then the extra pages with indented children, then a footer row
 * without a title. A click on a row must close the drawer and open the linked screen, whether a
 * web page or the donate fragment.
 */
package com.lorlazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlazo.app1122.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuFragmentTest extends RunningApp {

    @Test
    public void theDonateRowShowsTheDonateTextOnItsIcon() {
        start(null);
        ListView list = activity.findViewById(R.id.listView1);
        // Builds row 1 from the adapter instead of reading list children, so the row exists
        // whether or not the list has laid it out.
        TextView overlay = list.getAdapter().getView(1, null, list).findViewById(R.id.tvIconOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("$", overlay.getText().toString());
    }

    @Test
    public void theDrawerListsTheGridAndMorePagesAndAClickOpensTheLinkAndClosesTheDrawer() {
        start(null);
        ListView list = activity.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < adapter.getCount(); i++) {
            rows[i] = adapter.getView(i, null, list);
            TextView title = rows[i].findViewById(R.id.tvTitle);
            // The footer row has no tvTitle view, so it is recorded as "(footer)".
            titles.add(title == null ? "(footer)" : title.getText().toString());
        }
        assertEquals(Arrays.asList("Contact Us", "Donate", "Zmanim", "Calendar", "My Account", "Share App", "Sponsor",
                "Other Apps", "Siddur", "Events", "Classes", "See More",
                "MORE PAGES", "About Us", "Our Rabbi", "History", "Events", "Membership", "(footer)"), titles);
        // Children are indented under their page.
        int aboutUs = titles.indexOf("About Us");
        // "About Us" sits at index 13; the row after it, "Our Rabbi", must be indented further,
        // and three rows on, the second "Events" is back at About Us's level.
        assertTrue(rows[aboutUs + 1].getPaddingLeft() > rows[aboutUs].getPaddingLeft());
        assertEquals(rows[aboutUs].getPaddingLeft(), rows[aboutUs + 3].getPaddingLeft());

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawerLayout);
        activity.drawer.openDrawer(Gravity.LEFT);
        slideDrawer();
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        int rabbi = aboutUs + 1;
        // The drawer must be fully open before the click and closed after slideDrawer; the click
        // on the child row must open the rabbi page in the web screen.
        list.performItemClick(rows[rabbi], rabbi, adapter.getItemId(rabbi));
        slideDrawer();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(server.baseUrl + "rabbi.php", current(WebViewFragment.class).url);

        activity.drawer.openDrawer(Gravity.LEFT);
        slideDrawer();
        // Row 1 is Donate, which must open the native donate fragment rather than a web page.
        list.performItemClick(rows[1], 1, adapter.getItemId(1));
        slideDrawer();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNotNull(current(DonateFragment.class));
    }
}
