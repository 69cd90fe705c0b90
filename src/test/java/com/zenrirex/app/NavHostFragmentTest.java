/*
 * Checks that NavHostFragment, shown in HostActivity's container with navId 1, gets its start
 * child from the activity's resolver. Forward steps go on a child back stack, and back presses
 * unwind that stack before the activity sees them. The child shown is also restored after
 * recreation. Steps are followed by idle() so fragment transactions have run before the checks.
 */
package com.zenrirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NavHostFragmentTest {

    @Test
    public void showsStartFragmentAndBackPopsItsChildStack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("navId", 1);
        // navId travels in the arguments; HostActivity resolves only 1, to a Page.
        activity.showFragment(HostActivity.CONTAINER, NavHostFragment.class, args);
        idle();
        NavHostFragment host = (NavHostFragment) activity.getCurrentFragment();
        Fragment start = host.getChildFragment();
        assertEquals(HostActivity.Page.class, start.getClass());
        // Being attached to the window shows the child's view is in the hierarchy, not merely
        // created.
        assertTrue(start.getView().isAttachedToWindow());

        ((BaseFragment) start).navigateTo(HostActivity.OtherPage.class, null);
        idle();
        assertEquals(HostActivity.OtherPage.class, host.getChildFragment().getClass());

        // The first back press pops the child stack, so the activity stays open.
        activity.onBackPressed();
        idle();
        assertEquals(start, host.getChildFragment());
        assertFalse(activity.isFinishing());

        // With the child stack empty the press goes on to the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedHostKeepsTheChildItWasShowing() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        Bundle args = new Bundle();
        args.putInt("navId", 1);
        controller.get().showFragment(HostActivity.CONTAINER, NavHostFragment.class, args);
        idle();
        NavHostFragment host = (NavHostFragment) controller.get().getCurrentFragment();
        ((BaseFragment) host.getChildFragment()).navigateTo(HostActivity.OtherPage.class, null);
        idle();

        // Recreation builds a new activity and host, so host is read again afterwards.
        controller.recreate();
        idle();
        host = (NavHostFragment) controller.get().getCurrentFragment();
        assertEquals(HostActivity.OtherPage.class, host.getChildFragment().getClass());
        controller.get().onBackPressed();
        idle();
        // This host is the recreated one, and its child stack still holds Page behind OtherPage.
        assertEquals(HostActivity.Page.class, host.getChildFragment().getClass());
        assertFalse(controller.get().isFinishing());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including pending fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
