/*
 * Runs the app once to look at it, not to check it. It points the configuration at this class's
 * server, starts MainActivity and polls the main looper for up to twenty seconds until cached data
 * appears. It then prints the title, the date and sponsor fields and every grid tile, and draws
 * the window into a PNG. It makes no assertions: if the data never arrives, the loop simply ends
 * and the rest runs on whatever is shown.
 */
package com.lorlazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlazo.app1122.R;
import com.zenrirex.testing.StandInServerProcess;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the stand-in server and MainActivity under Robolectric (the host), prints what
 * the home screen shows and writes target/home-screen.png. Robolectric plays the device; the two
 * shadows play its Play services. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.PlayServicesPresent.class, DeviceShadows.ProviderInstalls.class}, qualifiers = "w400dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @ClassRule
    public static StandInServerProcess server = new StandInServerProcess();

    @Test
    public void start() throws Exception {
        MyApplication.getConfig(RuntimeEnvironment.getApplication()).baseUrl = server.baseUrl;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sleeps between idles so the app's background web call has time to finish and post its
        // result to the main thread, where idle then runs it.
        for (long end = System.currentTimeMillis() + 20000; activity.cachedData == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.tvEnglishDate, R.id.tvHebrewDateEng, R.id.tvHebrewDateHeb, R.id.tvParsha, R.id.tvParshaHeb, R.id.tvSponsor}) {
            // getResourceEntryName labels each line with the id's resource name, such as
            // tvSponsor.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + ((TextView) root.findViewById(id)).getText());
        }
        RecyclerView grid = root.findViewById(R.id.navGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView overlay = grid.getChildAt(i).findViewById(R.id.tvItemOverlay);
            System.out.println("Tile:    " + ((TextView) grid.getChildAt(i).findViewById(R.id.tvItem)).getText()
                    + (overlay != null && overlay.getVisibility() == View.VISIBLE ? " [" + overlay.getText() + "]" : ""));
        }
        // The bitmap takes the decor view's laid-out size; with native graphics mode, draw fills
        // it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
    }
}
