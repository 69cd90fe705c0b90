/*
 * Shows ZmanimPushListFragment for a logged-in user against the local server. It checks that the
 * server's error message reaches the host's showError.
 */
package com.zenrirex.siddurlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenrirex.siddurlib.api.SiddurApi;
import com.zenrirex.testing.StandInServerProcess;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ZmanimPushTest {

	@ClassRule
	public static StandInServerProcess server = new StandInServerProcess();

	/**
	 * Up to 100 passes of 50 ms, about five seconds in all. Each pass runs pending main-looper
	 * work, and the final assert fails if the condition never held. PlaceLookupTest uses this
	 * method too.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void serverErrorReachesTheHost() throws Exception {
		SiddurApi.baseUrl = server.baseUrl + "siddur/";
		TestSiddurActivity activity = Robolectric.setupActivity(TestSiddurActivity.class);
		SiddurSettings.setUserLoggedIn(activity, true);
		activity.showFragmentInstance(activity.getContainerId(), new ZmanimPushListFragment(), null);
		waitFor(() -> !activity.errors.isEmpty());
		assertEquals("unknown user", activity.errors.get(0));
	}
}
