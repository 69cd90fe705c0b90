package com.zenrirex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The activity a program would write over the library: one container made in code, and a
 * resolver for NavHostFragment (navId 1 starts with Page, tagged so forward steps join the child
 * back stack).
 */
public class HostActivity extends BaseActivity implements NavHostFragment.NavHostFragmentResolver {
    /**
     * The id given to the container built in code. Tests pass it to showFragment.
     */
    public static final int CONTAINER = 0x0C0A1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        setContainerId(CONTAINER);
    }

    @Override
    public String getScreenName() {
        return "Host";
    }

    @Override
    public Fragment resolveFragment(int navId) {
        // Only navId 1 is known. Any other id resolves to null.
        if (navId != 1) {
            return null;
        }
        Page start = new Page();
        // Without this tag, forward steps from the start page would not join the host's child back
        // stack.
        start.setTransitionTag("nav");
        return start;
    }

    /** A plain library screen. */
    public static class Page extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }

        @Override
        public String getScreenName() {
            // The simple class name, so each subclass reports its own name.
            return getClass().getSimpleName();
        }
    }

    public static class OtherPage extends Page {
    }
}
