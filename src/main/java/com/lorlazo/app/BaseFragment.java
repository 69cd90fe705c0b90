package com.lorlazo.app;

import android.content.Context;
import android.os.Bundle;

import com.zenrirex.app.managed.CustomManagedFragment;

/**
 * Base of the app's screens: they run in MainActivity, may add to the action bar's menu, and take
 * the back press through handleBack.
 */
public abstract class BaseFragment extends CustomManagedFragment
{
    protected MainActivity activity;
    private boolean backConsumed;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Hosting this fragment in any activity other than MainActivity throws ClassCastException
        // here, on attach.
        this.activity = (MainActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Screens that show network pages are opened only while the device is online.
     */
    public boolean needsInternet()
    {
        return false;
    }

    @Override
    public boolean consumesBackPress()
    {
        // Set before handleBack so that an override which doesn't call super still counts the
        // press as taken.
        this.backConsumed = true;
        handleBack();
        return this.backConsumed;
    }

    /**
     * Goes back to the screen this one was opened from; without one, the activity's own back
     * handling runs.
     */
    public void handleBack()
    {
        this.backConsumed = super.consumesBackPress();
    }
}
