/*
 * Checks that ActivityModule objects built on a ModularActivity before setup get post-create,
 * save-state and back calls in the order they were built. The first module to return true from
 * handleBackPressed stops the later modules and the activity's own handling. When no module
 * consumes the press, the activity's handleBackPress runs, and its false lets the default back
 * finish the activity.
 */
package com.zenrirex.app.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModularActivityTest {

    /**
     * Shared by every Recorder in a test, giving one ordered log across modules.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void modulesAreCalledInOrderAndAConsumedBackStopsTheRest() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        Host activity = controller.get();
        // Modules are built before setup so they are in place when creation runs; passing the
        // activity to the constructor is all a module needs to get calls.
        new Recorder(activity, "1", false);
        new Recorder(activity, "2", true);
        new Recorder(activity, "3", false);
        controller.setup();
        assertEquals(Arrays.asList("postCreate1", "postCreate2", "postCreate3"), calls);

        calls.clear();
        controller.saveInstanceState(new Bundle());
        assertEquals(Arrays.asList("save1", "save2", "save3"), calls);

        calls.clear();
        activity.onBackPressed();
        // Module 2 consumes the press, so module 3 and the activity's handleBackPress are never
        // reached.
        assertEquals(Arrays.asList("back1", "back2"), calls);
        assertFalse(activity.askedBack);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unconsumedBackGoesToTheActivityThenTheDefault() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        new Recorder(controller.get(), "1", false);
        Host activity = controller.setup().get();

        activity.onBackPressed();
        assertEquals("back1", calls.get(calls.size() - 1));
        assertTrue(activity.askedBack);
        assertTrue(activity.isFinishing());
    }

    public static class Host extends ModularActivity {
        boolean askedBack;

        @Override
        protected boolean handleBackPress() {
            askedBack = true;
            // Returning false passes the press on to the default behaviour.
            return false;
        }

        @Override
        protected boolean handleNavigateUp() {
            return false;
        }
    }

    /**
     * An inner class, so each instance appends to the test's calls list.
     */
    private class Recorder extends ActivityModule {
        private final String name;
        private final boolean consumesBack;

        Recorder(ModularActivity activity, String name, boolean consumesBack) {
            super(activity);
            this.name = name;
            this.consumesBack = consumesBack;
        }

        @Override
        public void handlePostCreate(Bundle savedInstanceState) {
            calls.add("postCreate" + name);
        }

        @Override
        public void handleSaveState(Bundle state) {
            calls.add("save" + name);
        }

        @Override
        public boolean handleBackPressed() {
            calls.add("back" + name);
            return consumesBack;
        }
    }
}
