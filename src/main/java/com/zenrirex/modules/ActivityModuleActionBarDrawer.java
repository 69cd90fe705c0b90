/*
 * Wires a DrawerLayout to the activity's action bar through an ActionBarDrawerToggle, as an
 * ActivityModule whose handle methods respond to the activity's lifecycle, menu and back events.
 * The constructor builds the toggle and registers it as the drawer listener. Opening or closing
 * the drawer invalidates the options menu, which makes handlePrepareOptionsMenu run again and
 * switch the action bar title between drawerTitle and the current screen's title. handlePostCreate
 * syncs the toggle after state is restored, so the home indicator matches whether the drawer is
 * open.
 */
package com.zenrirex.modules;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenrirex.app.BaseActivity;
import com.zenrirex.app.BaseFragment;
import com.zenrirex.app.modular.ActivityModule;
import com.zenrirex.app.modular.ModularActivity;
import com.zenrirex.rblibv2.R;

/**
 * A navigation drawer opened from the action bar's home button. Back closes an open drawer; the
 * action bar shows the drawer title while the drawer is open and the current screen's title
 * otherwise.
 */
public class ActivityModuleActionBarDrawer extends ActivityModule {

    private final DrawerLayout drawerLayout;
    private final String drawerTitle;
    private final ActionBarDrawerToggle toggle;

    public ActivityModuleActionBarDrawer(final ModularActivity activity, DrawerLayout drawerLayout, int shadowRes, String drawerTitle) {
        super(activity);
        this.drawerLayout = drawerLayout;
        this.drawerTitle = drawerTitle;
        drawerLayout.setDrawerShadow(shadowRes, GravityCompat.START);
        // Both overrides keep the toggle's own open and close handling, then invalidate the menu
        // so the title set in handlePrepareOptionsMenu follows the drawer state.
        toggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                activity.supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Without a support action bar there is no home button to show; handlePrepareOptionsMenu
        // also returns early in that case.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Whether the home button may open the drawer while the given menu item is chosen.
     */
    protected boolean isDrawerEnabled(int selectedId) {
        // Subclasses can return false for items whose home press should not reach the toggle; this
        // default lets every item through.
        return true;
    }

    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        // Runs after the saved state is restored, so a drawer left open shows the matching
        // indicator.
        toggle.syncState();
    }

    @Override
    public void handleConfigurationChanged(Configuration newConfig) {
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean handleOptionsItemSelected(MenuItem item) {
        // Short-circuits: when the drawer is disabled for the item, the toggle never sees it, and
        // false leaves the item to other handlers.
        return isDrawerEnabled(item.getItemId()) && toggle.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPressed() {
        // Only the START drawer is checked; true consumes the back press, and false leaves it
        // unhandled by this module.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void handlePrepareOptionsMenu(Menu menu) {
        if (getActivity().getSupportActionBar() == null) {
            return;
        }
        // Title order: the drawer title while the drawer is open; otherwise the current fragment's
        // title when the activity is a BaseActivity; otherwise the activity's own title, which is
        // also used when the fragment or its title is null.
        CharSequence title = null;
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            title = drawerTitle;
        } else if (getActivity() instanceof BaseActivity) {
            BaseFragment fragment = ((BaseActivity) getActivity()).getCurrentFragment();
            title = fragment == null ? null : fragment.getTitle(getActivity());
        }
        getActivity().getSupportActionBar().setTitle(title == null ? getActivity().getTitle() : title);
    }
}
