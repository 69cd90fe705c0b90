/*
 * Hosts a nested navigation stack inside its own child fragment manager. Attaching requires the
 * activity to be a BaseActivity that also implements NavHostFragmentResolver. The navId argument
 * is read in readArguments, and once the activity is created the resolver turns it into a start
 * fragment when the child container is empty. That start fragment is shown with a HORIZONTAL
 * animation and no back-stack entry. Back presses go first to the child fragment, then pop the
 * child back stack, and only then fall through to the host.
 */
package com.zenrirex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrirex.rblibv2.R;
import com.zenrirex.util.Logger;

public class NavHostFragment
        extends BaseFragment
{
    private int navId;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if ((!(context instanceof NavHostFragmentResolver)) ||
                (!(context instanceof BaseActivity))) {
            // The check runs in onAttach, so a wrong host fails at once rather than later at the
            // casts in showStartFragment.
            throw new IllegalStateException("RBNavHostFragment context must be RBActivity and implement NavHostFragmentResolver");
        }
    }

    @Override
    protected void readArguments(Bundle arguments)
    {
        super.readArguments(arguments);
        // navId is 0 when the key is absent.
        this.navId = arguments.getInt("navId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.rblib_nav_host_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Only an empty container gets the start fragment; a restored or kept child stays.
        if (getChildFragment() == null)
        {
            showStartFragment();
        }
    }

    public Fragment getChildFragment()
    {
        try
        {
            return getChildFragmentManager().findFragmentById(R.id.rblib_hostFragmentContainer);
        }
        catch (Exception e)
        {
            // Any exception is logged and treated as having no child fragment.
            Logger.logException("RBNavHostFragment", e);
        }
        return null;
    }

    @Override
    public String getScreenName()
    {
        return "RBNavHostFragment";
    }

    @Override
    public boolean consumesBackPress()
    {
        Fragment childFragment = getChildFragment();
        if (((childFragment instanceof BaseFragment)) && (((BaseFragment)childFragment).consumesBackPress())) {
            return true;
        }
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            // One child entry is popped per press, and the press counts as consumed. For example,
            // with two entries the first two presses pop them and the third returns false for the
            // host to handle.
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public void showStartFragment()
    {
        if (getHostActivity() != null)
        {
            // The resolver decides which fragment backs navId; a null result makes
            // performTransition take its removal path.
            Fragment startFragment = ((NavHostFragmentResolver)getHostActivity()).resolveFragment(this.navId);

            // Because addToBackStack is false, commitFragment clears any child back stack before
            // replacing, so the start fragment becomes the root of the stack.
            getHostActivity().showFragmentInstance(R.id.rblib_hostFragmentContainer, startFragment, new FragmentTransitionOptions().setTransition(FragmentTransitionOptions.Transition.HORIZONTAL).setFragmentManager(getChildFragmentManager()).setAddToBackStack(false));
        }
    }

    public static abstract interface NavHostFragmentResolver
    {
        public abstract Fragment resolveFragment(int navId);
    }
}
