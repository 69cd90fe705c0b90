/*
 * Provides the base activity for screens built from fragments. The activity tracks one container
 * id, and getCurrentFragment reads the BaseFragment in that container. The back and navigate-up
 * handlers ask that fragment whether it consumes the event. The showFragment methods create or
 * take a fragment and hand it, with FragmentTransitionOptions, to performTransition, which runs
 * the transaction. onStart records the screen in Crashlytics keys when Crashlytics is enabled and
 * sets the started flag, which onStop clears. The activity also keeps strong references to views
 * registered through the ViewCacheHost methods.
 */
package com.zenrirex.app;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenrirex.app.managed.ViewCacheHost;
import com.zenrirex.app.modular.ModularActivity;
import com.zenrirex.rx.Disposables;
import com.zenrirex.util.CrashlyticsHelper;
import com.zenrirex.util.DateFormats;
import com.zenrirex.util.Logger;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

public abstract class BaseActivity
        extends ModularActivity
        implements ViewCacheHost
{
    private int containerId;
    private boolean destroyed;
    private CompositeDisposable disposables;
    private boolean trackScreenViews;
    private String screenName;
    private boolean started;
    // Holds the retained fragments' views strongly while they are detached.
    private final HashMap<WeakReference<View>, View> cachedViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.destroyed = false;
        // Only API levels up to Jelly Bean take this path; newer versions skip the early load.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
        {
            // Loads the AsyncTask class early on old API levels
            try
            {
                // Class.forName initializes the class, so its static state is set up on the thread
                // running onCreate, which is the main thread.
                Class.forName("android.os.AsyncTask");
            }
            catch (ClassNotFoundException e)
            {
                // A failure here is only printed, and creation goes on.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean handleBackPress()
    {
        // This returns false when the container holds no BaseFragment or the fragment declines the
        // press.
        BaseFragment fragment = getCurrentFragment();
        if ((fragment != null) && (fragment.consumesBackPress()))
        {
            return true;
        }
        return false;
    }

    @Override
    protected boolean handleNavigateUp()
    {
        BaseFragment fragment = getCurrentFragment();
        if ((fragment != null) && (fragment.consumesNavigateUp()))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (CrashlyticsHelper.isEnabled())
        {
            // A non-null screenName field takes precedence over the subclass's getScreenName().
            String name = this.screenName;
            CharSequence title = getTitle();
            if (name == null)
            {
                name = getScreenName();
            }
            CrashlyticsHelper.setStringKey("RBActvityName", name);
            CrashlyticsHelper.setStringKey("RBActvityTitle", title == null ? null : title.toString());
            // The start time is formatted with the shared DateFormats.dateTime formatter when the
            // activity becomes visible.
            CrashlyticsHelper.setStringKey("RBActvityStartTime", DateFormats.dateTime.format(new Date()));
            // A ScreenView event is sent to Answers only when Crashlytics is enabled and
            // trackScreenViews is set; the keys above are written either way.
            if (this.trackScreenViews)
            {
                CustomEvent event = new CustomEvent("ScreenView").putCustomAttribute("Name", name);
                event.putCustomAttribute("Title", title == null ? null : title.toString());
                Answers.getInstance().logCustom(event);
            }
        }
        // The flag is set even when Crashlytics is off, so isStarted reflects the lifecycle alone.
        this.started = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        this.started = false;
    }

    @Override
    protected void onDestroy()
    {
        // The flag is set before the subscriptions are disposed and before super runs.
        this.destroyed = true;

        Disposables.dispose(this.disposables);
        super.onDestroy();
    }

    public boolean isStarted()
    {
        return this.started;
    }

    public abstract String getScreenName();

    public final void setContainerId(int container)
    {
        this.containerId = container;
    }

    public int getContainerId()
    {
        // The value stays 0 until setContainerId is called.
        return this.containerId;
    }

    public BaseFragment getCurrentFragment()
    {
        return getFragmentById(getContainerId());
    }

    public BaseFragment getFragmentById(int container)
    {
        // This method returns null both for an empty container and for a fragment that is not a
        // BaseFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(container);
        if (fragment == null)
        {
            return null;
        }
        if ((fragment instanceof BaseFragment))
        {
            return (BaseFragment)fragment;
        }
        return null;
    }

    public void showFragment(int container, Class<? extends Fragment> clazz, Bundle arguments)
    {
        // Default options mean a FORWARD animation, adding to the back stack, and the activity's
        // support fragment manager.
        showFragmentWithOptions(container, clazz, arguments, new FragmentTransitionOptions());
    }

    public void showFragmentWithOptions(int container, Class<? extends Fragment> clazz, Bundle arguments, FragmentTransitionOptions options)
    {
        try
        {
            // A null clazz leaves the fragment null, and performTransition then removes whatever
            // is currently in the container.
            Fragment fragment = null;
            if (clazz != null)
            {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is logged below and nothing is shown.
                fragment = clazz.newInstance();
                fragment.setArguments(arguments);
            }
            showFragmentInstance(container, fragment, options);
        }
        catch (InstantiationException e)
        {
            Logger.logException("RBActivity", e);
        }
        catch (IllegalAccessException e)
        {
            Logger.logException("RBActivity", e);
        }
    }

    public void showFragmentInstance(int container, Fragment fragment, FragmentTransitionOptions options)
    {
        if (options == null)
        {
            // A null options argument is replaced by defaults, so callers can pass null.
            options = new FragmentTransitionOptions();
        }
        options.performTransition(this, container, fragment);
    }

    public Context getContext()
    {
        return this;
    }

    @Override
    public void addCachedView(WeakReference<View> view)
    {
        // The map value is the referent at the time of this call. The key is the WeakReference
        // object itself, compared by identity, so removeCachedView must be given the same
        // reference instance.
        this.cachedViews.put(view, view.get());
    }

    @Override
    public void removeCachedView(WeakReference<View> view)
    {
        this.cachedViews.remove(view);
    }
}
