/*
 * Exercises CustomManagedFragment screens inside HostActivity. Navigating forward detaches the old
 * screen and records it as the new screen's back target; back reattaches or recreates that target
 * and removes the newer screen. The record also survives activity recreation. Page counts
 * createView calls and keeps the ViewFlags given to onPrepare, so Retained, which calls
 * setRetainView(true), can show that its view is reused rather than rebuilt. Each test starts from
 * a new activity built in setUp.
 */
package com.zenrirex.app.managed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrirex.app.FragmentTransitionOptions;
import com.zenrirex.app.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomManagedFragmentTest {

    /**
     * The controller is kept so a test can recreate the activity; activity must then be read
     * again.
     */
    private ActivityController<HostActivity> controller;
    private HostActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void navigateToKeepsTheOldScreenDetachedAndBackReattachesIt() {
        activity.showFragment(HostActivity.CONTAINER, PageA.class, null);
        idle();
        PageA a = (PageA) current();
        a.navigateTo(PageB.class, null);
        idle();
        PageB b = (PageB) current();
        assertTrue(a.isDetached());
        // The back tag is the class name of the screen behind, and hasBackStack reports that one
        // exists.
        assertEquals(PageA.class.getName(), b.getBackTag());
        assertTrue(b.hasBackStack());

        activity.onBackPressed();
        idle();
        assertSame(a, current());
        assertFalse(a.isDetached());
        // A null fragment manager shows b was removed, not just detached like a.
        assertNull(b.getFragmentManager());
        assertFalse(activity.isFinishing());

        // Nothing is behind the first screen, so back reaches the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordByClassNameCreatesTheBackScreenWithItsArgumentsAndTakesState() {
        Bundle args = new Bundle();
        args.putString("k", "v");
        // withManagedRecord names the back screen by class name and arguments without ever showing
        // it, so going back must create PageA from that record.
        activity.showFragmentWithOptions(HostActivity.CONTAINER, PageB.class, null,
                new FragmentTransitionOptions().withManagedRecord(PageA.class.getName(), args));
        idle();
        PageB b = (PageB) current();
        assertEquals(PageA.class.getName(), b.getBackTag());

        Bundle state = new Bundle();
        state.putInt("result", 7);
        // The state passed to navigateBack stays readable through b's getBackState even after b is
        // removed.
        b.navigateBack(state);
        idle();
        PageA a = (PageA) current();
        assertEquals("v", a.getArguments().getString("k"));
        assertEquals(7, b.getBackState().getInt("result"));
        assertNull(b.getFragmentManager());
    }

    @Test
    public void backRecordSurvivesRecreation() {
        activity.showFragment(HostActivity.CONTAINER, PageA.class, null);
        idle();
        current().navigateTo(PageB.class, null);
        idle();

        controller.recreate();
        // Recreation replaces the activity, so the field must be refreshed before current() is
        // used.
        activity = controller.get();
        idle();
        PageB b = (PageB) current();
        assertEquals(PageA.class.getName(), b.getBackTag());

        activity.onBackPressed();
        idle();
        assertEquals(PageA.class, current().getClass());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popToClosesTheChainDownToTheScreenOfThatClass() {
        activity.showFragment(HostActivity.CONTAINER, PageA.class, null);
        idle();
        PageA a = (PageA) current();
        a.navigateTo(PageB.class, null);
        idle();
        PageB b = (PageB) current();
        b.navigateTo(PageC.class, null);
        idle();
        PageC c = (PageC) current();

        // Retained is not in the chain, so popTo reports false; PageA is, so the second call
        // closes both B and C.
        assertFalse(c.popTo(Retained.class));
        assertTrue(c.popTo(PageA.class));
        idle();
        assertSame(a, current());
        assertNull(b.getFragmentManager());
        assertNull(c.getFragmentManager());
    }

    @Test
    public void retainedViewIsReusedOnReturn() {
        activity.showFragment(HostActivity.CONTAINER, Retained.class, null);
        idle();
        Retained r = (Retained) current();
        View first = r.getView();
        // A first creation gets viewRestored false.
        assertFalse(r.flags.viewRestored);

        r.navigateTo(PageB.class, null);
        idle();
        activity.onBackPressed();
        idle();
        assertSame(r, current());
        assertSame(first, r.getView());
        assertTrue(r.flags.viewRestored);
        // created stays 1 because createView was not called again on return.
        assertEquals(1, r.created);

        // Another step away and back reuses it again, not the first view only.
        r.navigateTo(PageC.class, null);
        idle();
        activity.onBackPressed();
        idle();
        assertSame(first, r.getView());
        // A non-null parent shows the reused view was put back into the container.
        assertNotNull(first.getParent());
    }

    private Page current() {
        // Every screen these tests show is a Page subclass, so the cast holds.
        return (Page) activity.getCurrentFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static class Page extends CustomManagedFragment {
        /**
         * Number of createView calls on this instance.
         */
        int created;
        /**
         * The ViewFlags from the latest onPrepare call.
         */
        ViewFlags flags;

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            created++;
            return new FrameLayout(getContext());
        }

        @Override
        protected void onPrepare(Bundle savedInstanceState, ViewFlags viewFlags) {
            flags = viewFlags;
        }

        @Override
        public String getScreenName() {
            return getClass().getSimpleName();
        }
    }

    public static class PageA extends Page {
    }

    public static class PageB extends Page {
    }

    public static class PageC extends Page {
    }

    public static class Retained extends Page {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set after super.onCreate so it applies before any view is created.
            setRetainView(true);
        }
    }
}
