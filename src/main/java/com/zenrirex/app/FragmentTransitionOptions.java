/*
 * Carries the settings for one fragment swap and performs it. The chained setters choose the
 * fragment manager, the animation, the back-stack handling and a managed record. performTransition
 * resolves the manager and skips the swap when the fragment is already in the container. It then
 * begins a transaction, applies an animation that either fragment may take over, and passes the
 * container id and transition tag on to the incoming BaseFragment. It also tells the outgoing
 * fragment what is coming. The commit goes through CustomManagedFragment or through
 * commitFragment, which adds a back-stack entry or clears the stack.
 */
package com.zenrirex.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.app.managed.ManagedRBFragmentRecord;
import com.zenrirex.util.Logger;

public class FragmentTransitionOptions
{
    /**
     * By default transitions are added to the back stack and animate FORWARD.
     */
    private boolean addToBackStack = true;
    private FragmentManager fragmentManager;
    private ManagedRBFragmentRecord managedRecord;
    private Transition transition = Transition.FORWARD;

    public FragmentTransitionOptions setAddToBackStack(boolean addToBackStack)
    {
        this.addToBackStack = addToBackStack;
        return this;
    }

    public FragmentTransitionOptions setFragmentManager(FragmentManager fragmentManager)
    {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public FragmentTransitionOptions setManagedRecord(ManagedRBFragmentRecord record)
    {
        this.managedRecord = record;
        return this;
    }

    public FragmentTransitionOptions withManagedRecord(String fragmentClassName, Bundle arguments)
    {
        return setManagedRecord(new ManagedRBFragmentRecord(fragmentClassName, arguments));
    }

    public FragmentTransitionOptions setTransition(Transition transition)
    {
        this.transition = transition;
        return this;
    }

    public Transition getTransition()
    {
        return this.transition;
    }

    public boolean isAddToBackStack()
    {
        return this.addToBackStack;
    }

    public ManagedRBFragmentRecord getManagedRecord()
    {
        return this.managedRecord;
    }

    public FragmentManager getFragmentManager()
    {
        return this.fragmentManager;
    }

    // A null fragment removes the one currently in the container
    void performTransition(BaseActivity activity, int container, Fragment fragment)
    {
        // A manager set on the options wins; otherwise the activity's support manager is used.
        FragmentManager fragmentManager = getFragmentManager() != null ? getFragmentManager() : activity.getSupportFragmentManager();
        if (fragment != null)
        {
            BaseFragment currentFragment = null;
            Fragment activeFragment = fragmentManager.findFragmentById(container);
            if ((activeFragment instanceof BaseFragment)) {
                currentFragment = (BaseFragment)activeFragment;
            }
            // Fragment equality is by identity, so this stops only a second show of the very same
            // instance.
            if ((currentFragment != null) && (currentFragment.equals(fragment)))
            {
                Logger.logWarning("Trying to go to already active fragment");
                return;
            }
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            applyTransitionAnimation(activity, transaction, currentFragment, fragment);
            if ((fragment instanceof BaseFragment))
            {
                BaseFragment nextFragment = (BaseFragment)fragment;
                // The id is set before commit so that the new fragment's getContainerId and
                // onSaveInstanceState see it.
                nextFragment.setContainerId(container);
                if (currentFragment != null)
                {
                    if (isAddToBackStack()) {
                        // The tag is passed down only when adding to the back stack, and
                        // commitFragment uses it as the back-stack name.
                        nextFragment.setTransitionTag(currentFragment.getTransitionTag());
                    }
                    // The outgoing fragment receives isAddToBackStack() as its boolean argument.
                    currentFragment.onIncomingFragment(nextFragment, isAddToBackStack());
                }
            }
            if ((fragment instanceof CustomManagedFragment)) {
                CustomManagedFragment.performTransition(this, container, currentFragment, (CustomManagedFragment)fragment, transaction, fragmentManager);
            } else {
                commitFragment(container, currentFragment, fragment, transaction, fragmentManager);
            }
        }
        else
        {
            Fragment currentFragment = fragmentManager.findFragmentById(container);
            // Removal happens only for an added fragment that is not already being removed, so
            // repeated null calls do not remove it twice.
            if ((currentFragment != null) && (currentFragment.isAdded()) && (!currentFragment.isRemoving()))
            {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                applyTransitionAnimation(activity, transaction, currentFragment, null);
                transaction.remove(currentFragment);
                // commitAllowingStateLoss does not throw after the activity has saved its state,
                // but the change may then be lost on restore.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    private void applyTransitionAnimation(BaseActivity activity, FragmentTransaction transaction, Fragment current, Fragment next)
    {
        // The outgoing fragment is asked first; if it returns true, the incoming one is not asked.
        // Either returning true leaves the transaction without a default transition.
        if (((current != null) && ((current instanceof BaseFragment)) && (((BaseFragment)current).interceptTransition(activity, this, transaction, current, next))) || (
                (next != null) && ((next instanceof BaseFragment)) && (((BaseFragment)next).interceptTransition(activity, this, transaction, current, next)))) {
            return;
        }
        switch (this.transition)
        {
            case FORWARD:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                break;
            case BACK:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                break;
            case HORIZONTAL:
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                break;
            case NONE:
                // TRANSIT_NONE clears any transition animation.
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        }
    }

    /**
     * The back-stack handling and the replace both act on the transaction built in
     * performTransition.
     */
    private void commitFragment(int container, BaseFragment currentFragment, Fragment fragment, FragmentTransaction transaction, FragmentManager fragmentManager)
    {
        if (isAddToBackStack())
        {
            String tag = null;
            if ((fragment instanceof BaseFragment)) {
                tag = ((BaseFragment)fragment).getTransitionTag();
            }
            // With no tag no back-stack entry is made, so a chain that began without a tag keeps
            // every swap off the stack.
            if (tag != null) {
                transaction.addToBackStack(tag);
            }
        }
        else if (fragmentManager.getBackStackEntryCount() > 0)
        {
            // Inclusive with a null name clears the whole back stack before replacing.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.replace(container, fragment);
        try
        {
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e) {
            // A failing commit is logged and swallowed, so the new fragment is not shown and the
            // caller gets no signal.
            Logger.logException("RBFragmentTransitionOptions", e);
        }
    }

    public static enum Transition
    {
        FORWARD,  BACK,  HORIZONTAL,  NONE;

        private Transition() {}
    }
}
