package com.zenrirex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric's legacy graphics (the only mode on linux arm64) neither scales nor wraps text, so
 * each case is one whose answer is the same with real text measuring: a box that fits no size
 * gives the minimum, short text in a roomy box the maximum. Without a maximum such a box would make
 * both views grow for ever here.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Four hundred 'x' characters with no space, so there is no place to break a line. The new
     * char array is all '\0' until replaced.
     */
    private static final String LONG = new String(new char[400]).replace('\0', 'x');
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void autoResizeTextViewShrinksToItsMinimumOrGrowsUpToItsMaximum() {
        AutoResizeTextView view = new AutoResizeTextView(activity, Robolectric.buildAttributeSet().build());
        final List<Float> resized = new ArrayList<>();
        view.setOnResizeListener((textView, oldSize, newSize) -> resized.add(newSize));
        // Base size 40 px is above the 30 px maximum set next, so the results show the cap and not
        // the base.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        view.setMaxTextSize(30);
        view.setText(LONG);
        // A 4 px high box fits no size, so the view settles at its minimum of 5 px.
        layout(view, 200, 4);
        assertEquals(5f, view.getTextSize(), 0f);

        // New text starts again from the base size, and grows up to the maximum.
        view.setText("Hi");
        // New text resets to the base size at once, before any layout.
        assertEquals(40f, view.getTextSize(), 0f);
        layout(view, 200, 100);
        assertEquals(30f, view.getTextSize(), 0f);
        // The reset to 40 does not reach the listener; only sizes chosen at layout do.
        assertEquals(Arrays.asList(5f, 30f), resized);
    }

    @Test
    public void autoResizeTextViewKeepsTheLineSpacingOfItsLayout() {
        AutoResizeTextView view = new AutoResizeTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.lineSpacingExtra, "6px")
                .addAttribute(android.R.attr.lineSpacingMultiplier, "1.5").build());
        view.setText(LONG);
        layout(view, 200, 4);
        // Resizing must leave the spacing from the attributes unchanged.
        assertEquals(6f, view.getLineSpacingExtra(), 0f);
        assertEquals(1.5f, view.getLineSpacingMultiplier(), 0f);
    }

    @Test
    public void autoFitTextViewResolvesItsMaximumOrMinimum() {
        AutoFitTextView view = new AutoFitTextView(activity);
        final List<Float> sizes = new ArrayList<>();
        view.setOnTextSizeResolvedListener(sizes::add);
        view.setMaxTextSize(30f);
        view.setText("Hi");
        layout(view, 300, 100);
        assertEquals(30f, view.getTextSize(), 0f);

        // No room inside the padding: the minimum.
        view.setPadding(0, 60, 0, 60);
        // Padding of 60 + 60 is more than the 100 px height. No layout call follows: new text
        // alone resolves the size again within the view's existing bounds.
        view.setText("Hi again");
        assertEquals(5f, view.getTextSize(), 0f);
        assertEquals(Arrays.asList(30f, 5f), sizes);
    }

    @Test
    public void attachAwareViewTellsItsListener() {
        AttachAwareView view = new AttachAwareView(activity, null);
        final List<String> events = new ArrayList<>();
        view.setListener(new AttachAwareView.AttachListener() {
            @Override
            public void onAttached(View v) {
                events.add("attached");
                assertSame(view, v);
            }

            @Override
            public void onDetached(View v) {
                events.add("detached");
            }
        });
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        root.removeView(view);
        // Adding to a root that is the activity's content view attaches it; removing it detaches
        // it. Each event is reported once, in order.
        assertEquals(Arrays.asList("attached", "detached"), events);
    }

    /**
     * Both specs are EXACTLY, so the view gets this size whatever its text asks for.
     */
    private static void layout(View view, int width, int height) {
        measure(view, width, height);
        view.layout(0, 0, width, height);
    }

    private static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

}
