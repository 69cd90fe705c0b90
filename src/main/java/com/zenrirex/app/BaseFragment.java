/*
 * Provides the base fragment for screens that navigate by asking the host BaseActivity to swap
 * fragments in a container. onCreate hands the arguments bundle to the readArguments hook. The
 * container id is saved under "ARG_KEY_CONTAINER" and restored in onActivityCreated. The
 * navigateTo methods build FragmentTransitionOptions that default to this fragment's own fragment
 * manager and send them through the activity's showFragment methods. A transitioning flag lets
 * only one transition start until onActivityCreated runs again. The remaining hooks (back press,
 * transition interception, incoming fragment, titles and analytics names) default to doing nothing
 * and are meant for subclasses to override.
 */
package com.zenrirex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenrirex.rx.Disposables;
import com.zenrirex.util.CrashlyticsHelper;
import com.zenrirex.util.Logger;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment
        extends Fragment
{
    private CompositeDisposable disposables;
    private int containerId;
    private boolean analyticsEnabled;
    private String analyticsName;
    private boolean resumed;
    private boolean transitioning;
    private String transitionTag;

    protected void setAnalytics(boolean enabled, String name)
    {
        this.analyticsEnabled = enabled;
        this.analyticsName = name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // readArguments is only called when arguments were set, so overrides never receive
            // null.
            readArguments(arguments);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // This resets the one-transition guard each time onActivityCreated runs, so the fragment
        // can navigate again after its view is set up once more.
        this.transitioning = false;
        if (savedInstanceState != null)
        {
            // This restores the id saved in onSaveInstanceState; a missing key yields 0.
            setContainerId(savedInstanceState.getInt("ARG_KEY_CONTAINER"));
        }
    }

    public void setTransitionTag(String tag)
    {
        this.transitionTag = tag;
    }

    public String getTransitionTag()
    {
        return this.transitionTag;
    }

    protected void readArguments(Bundle arguments) {}

    public static Class<? extends BaseFragment> loadFragmentClass(String name)
            throws ClassNotFoundException
    {
        // Class.forName loads and initializes the named class and throws ClassNotFoundException
        // for an unknown name.
        return (Class<? extends BaseFragment>)Class.forName(name);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (CrashlyticsHelper.isEnabled()) {
            // Both the name from getScreenName and the settings from setAnalytics are passed on,
            // together with the getAnalyticsName override.
            CrashlyticsHelper.logScreenView(getScreenName(), this.analyticsName, this.analyticsEnabled, getAnalyticsName(getContext()));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Nothing here clears the flag again, so wasResumed reports whether the fragment has ever
        // resumed.
        this.resumed = true;
    }

    public boolean consumesBackPress()
    {
        return false;
    }

    public boolean consumesNavigateUp()
    {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("ARG_KEY_CONTAINER", getContainerId());
    }

    public <T extends View> T findView(int viewId)
    {
        if (getView() != null) {
            // This returns null before the view exists or after it is destroyed; the result is
            // cast to whatever T the caller expects.
            return getView().findViewById(viewId);
        }
        return null;
    }

    public BaseActivity getHostActivity()
    {
        // The result is null when the fragment is detached, and the cast throws if the host is not
        // a BaseActivity.
        return (BaseActivity)getActivity();
    }

    public void goBack()
    {
        BaseActivity activity = getHostActivity();
        if (activity != null)
        {
            activity.onBackPressed();
        }
    }

    public void navigateTo(Class<? extends Fragment> fragmentClass, Bundle arguments)
    {
        // getFragmentManager is the manager that holds this fragment, so a child inside
        // NavHostFragment navigates within its parent's child manager.
        performTransition(fragmentClass, arguments, new FragmentTransitionOptions().setFragmentManager(getFragmentManager()).setTransition(FragmentTransitionOptions.Transition.FORWARD));
    }

    public void navigateToWithOptions(Class<? extends Fragment> fragmentClass, Bundle arguments, FragmentTransitionOptions options)
    {
        performTransition(fragmentClass, arguments, options);
    }

    public void navigateToFragment(Fragment fragment)
    {
        performFragmentTransition(fragment, new FragmentTransitionOptions().setFragmentManager(getFragmentManager()).setTransition(FragmentTransitionOptions.Transition.FORWARD));
    }

    public void navigateToFragmentWithOptions(Fragment fragment, FragmentTransitionOptions options)
    {
        performFragmentTransition(fragment, options);
    }

    private void performTransition(Class<? extends Fragment> fragmentClass, Bundle arguments, FragmentTransitionOptions options)
    {
        // For example, if a second navigateTo comes quickly after a first, the flag is already
        // true and the second call only logs and returns.
        if (this.transitioning)
        {
            Logger.logWarning("Inactive Fragment calling performTransition");
            return;
        }
        if (options == null)
        {
            options = new FragmentTransitionOptions();
        }
        // The flag is set before the host is looked up, so it stays set even when there is no host
        // activity and no transition runs.
        this.transitioning = true;
        if (options.getFragmentManager() == null) {
            // Caller options without a manager fall back to this fragment's manager, which is the
            // same one navigateTo uses.
            options.setFragmentManager(getFragmentManager());
        }
        BaseActivity activity = getHostActivity();
        if (activity != null)
        {
            // getContainerId sends the new fragment to the container this fragment sits in.
            activity.showFragmentWithOptions(getContainerId(), fragmentClass, arguments, options);
        }
    }

    private void performFragmentTransition(Fragment fragmentInstance, FragmentTransitionOptions options)
    {
        if (this.transitioning)
        {
            Logger.logWarning("Inactive Fragment calling performTransition");
            return;
        }
        if (options == null)
        {
            options = new FragmentTransitionOptions();
        }
        // This uses the same guard as performTransition, so a class-based and an instance-based
        // transition also block each other.
        this.transitioning = true;
        if (options.getFragmentManager() == null) {
            options.setFragmentManager(getFragmentManager());
        }
        BaseActivity activity = getHostActivity();
        if (activity != null)
        {
            activity.showFragmentInstance(getContainerId(), fragmentInstance, options);
        }
    }

    public void onIncomingFragment(BaseFragment fragment, boolean animated) {}

    public boolean interceptTransition(BaseActivity activity, FragmentTransitionOptions options, FragmentTransaction transaction, Fragment from, Fragment to)
    {
        return false;
    }

    // Falls back to the parent view's id when no container id was set
    public int getContainerId()
    {
        // The fallback parent id is not stored, so the warning is logged on every call while the
        // id is unset.
        if (this.containerId == 0)
        {
            Logger.logWarning("Fragment container id not set.");
            View view = getView();
            if ((view != null) && (view.getParent() != null) && ((view.getParent() instanceof View)))
            {
                View parent = (View)view.getParent();
                return parent.getId();
            }
        }
        return this.containerId;
    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    public boolean wasResumed()
    {
        return this.resumed;
    }

    public boolean hasBackStack()
    {
        // This counts the entries in the manager that holds this fragment, not in its child
        // manager.
        return (getFragmentManager() != null) && (getFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    public void onDestroyView()
    {
        // Subscriptions are disposed before super tears down the view.
        Disposables.dispose(this.disposables);
        super.onDestroyView();
    }

    public void onTransitionFinished() {}

    public abstract String getScreenName();

    public String getAnalyticsName(Context context)
    {
        return null;
    }

    public String getAnalyticsTitle(Context context)
    {
        return null;
    }

    /**
     * The title the action bar shows while this screen is current.
     */
    public String getTitle(Context context)
    {
        return null;
    }
}
