/*
 * Checks, through Robolectric, that changes made inside a submenu reach the parent
 * NavigationMenu's onItemsChanged in order: adding an item counts as a structure change, and
 * retitling one does not.
 */
package android.support.design.internal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationSubMenuTest {

    @Test
    public void itemChangesInASubmenuReachTheMenu() {
        final List<Boolean> changes = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        NavigationMenu menu = new NavigationMenu(context) {
            @Override
            public void onItemsChanged(boolean structureChanged) {
                changes.add(structureChanged);
                super.onItemsChanged(structureChanged);
            }
        };
        SubMenu sub = menu.addSubMenu("Group");
        // Clearing drops any notifications from creating the submenu, so only the two steps below
        // are counted.
        changes.clear();

        sub.add("Item");
        sub.getItem(0).setTitle("Renamed");
        assertEquals(Arrays.asList(true, false), changes);
    }
}
