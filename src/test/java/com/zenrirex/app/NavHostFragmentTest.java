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

@RunWith(RobolectricTestRunner.class)
public class NavHostFragmentTest {

    @Test
    public void showsStartFragmentAndBackPopsItsChildStack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("navId", 1);
        activity.showFragment(HostActivity.CONTAINER, NavHostFragment.class, args);
        idle();
        NavHostFragment host = (NavHostFragment) activity.getCurrentFragment();
        Fragment start = host.getChildFragment();
        assertEquals(HostActivity.Page.class, start.getClass());
        assertTrue(start.getView().isAttachedToWindow());

        ((BaseFragment) start).navigateTo(HostActivity.OtherPage.class, null);
        idle();
        assertEquals(HostActivity.OtherPage.class, host.getChildFragment().getClass());

        activity.onBackPressed();
        idle();
        assertEquals(start, host.getChildFragment());
        assertFalse(activity.isFinishing());

        // With the child stack empty the press goes on to the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
