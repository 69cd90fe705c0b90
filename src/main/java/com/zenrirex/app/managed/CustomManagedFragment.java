/*
 * Keeps a chain of back records between fragments, so each fragment can return to the one that
 * opened it and can keep its view across a detach for later reuse. performTransition is the entry
 * point. It links the new fragment to the current one through a ManagedRBFragmentRecord, asks the
 * current fragment to close, then attaches, adds or replaces the new fragment in one transaction.
 * closeFragment walks the back chain: it removes each fragment whose records list is empty and
 * detaches the others. onDestroyView hands the live view to the host cache through a weak
 * reference, and onCreateView takes that view back before it builds a new one.
 */
package com.zenrirex.app.managed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import com.zenrirex.app.BaseActivity;
import com.zenrirex.app.BaseFragment;
import com.zenrirex.app.FragmentTransitionOptions;
import com.zenrirex.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public abstract class CustomManagedFragment extends BaseFragment {

    /**
     * Link to the fragment to go back to. While it is null, back and up presses fall through to
     * the superclass. It is saved to and restored from the instance state bundle.
     */
    ManagedRBFragmentRecord backRecord;
    /**
     * Records that name this fragment, maintained through addRecord and removeRecord. While the
     * list is non-empty, closeFragment detaches this fragment instead of removing it.
     */
    private ArrayList<ManagedRBFragmentRecord> records;
    /**
     * Transition objects keyed by transition kind, looked up in interceptTransition. While both
     * maps are null, isTransitionsEnabled returns false.
     */
    private HashMap<FragmentTransitionOptions.Transition, Object> enterTransitions;
    private HashMap<FragmentTransitionOptions.Transition, Object> exitTransitions;
    /**
     * When true, onDestroyView parks the view in the host cache instead of dropping it.
     */
    private boolean retainView = false;
    private boolean viewRemoved = false;
    private ViewCacheHost viewCacheHost;
    /**
     * Weak, so the host cache alone does not keep the view alive; the same reference object is
     * shared with the host.
     */
    private WeakReference<View> cachedView;
    private View currentView;
    /**
     * Set by onCreateView: true when the cached view was taken back, false when createView built a
     * new one.
     */
    private boolean viewReused;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restored first, so a subclass sees the saved back record in onPrepare.
        if (savedInstanceState != null) {
            backRecord = savedInstanceState.getParcelable("STATE_KEY_BACK_FRAGMENT_RECORD");
        }

        // ViewFlags hands onPrepare a snapshot of whether onCreateView reused a cached view and
        // whether own transitions are set.
        onPrepare(savedInstanceState, new ViewFlags(isViewReused(), isTransitionsEnabled()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host cache is only known when the activity implements ViewCacheHost; otherwise it
        // stays null and onDestroyView never caches.
        if (context instanceof ViewCacheHost) {
            viewCacheHost = (ViewCacheHost) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (backRecord != null) {
            outState.putParcelable("STATE_KEY_BACK_FRAGMENT_RECORD", backRecord);
        }
    }

    /**
     * A fragment holds at most one back record. Replacing it first discards the old one, which
     * closes the old back fragment in its own committed transaction.
     */
    void setRecord(ManagedRBFragmentRecord record) {
        if (backRecord != null) {
            discardRecord();
        }
        backRecord = record;
    }

    @Override
    public boolean consumesBackPress() {
        // With a back record, back goes to that fragment and the press counts as handled.
        if (backRecord != null) {
            goBack();
            return true;
        }

        return super.consumesBackPress();
    }

    @Override
    public boolean consumesNavigateUp() {
        if (backRecord != null) {
            goBack();
            return true;
        }

        return super.consumesNavigateUp();
    }

    /**
     * Unlike goBack, stores the given bundle in the back record first, so the back fragment can
     * read it through getBackState. Both use a BACK transition that is not added to the back
     * stack.
     */
    public void navigateBack(Bundle state) {
        if (backRecord != null) {
            backRecord.setState(state);
        }

        navigateToFragmentWithOptions(
                backRecord != null ? backRecord.getFragment() : null,
                new FragmentTransitionOptions()
                        .setTransition(FragmentTransitionOptions.Transition.BACK)
                        .setFragmentManager(getFragmentManager())
                        .setAddToBackStack(false)
        );
    }

    @Override
    public void goBack() {
        navigateToFragmentWithOptions(
                backRecord != null ? backRecord.getFragment() : null,
                new FragmentTransitionOptions()
                        .setTransition(FragmentTransitionOptions.Transition.BACK)
                        .setFragmentManager(getFragmentManager())
                        .setAddToBackStack(false)
        );
    }

    /**
     * Walks the back chain recursively until a back fragment has exactly the given class (a
     * subclass does not match). That fragment is shown with a BACK transition; false is returned
     * when the chain ends first. Example: chain C to B to A, popTo(A.class) on C checks B, B
     * checks A and shows it.
     */
    public boolean popTo(Class<? extends Fragment> fragmentClass) {
        if (backRecord == null) return false;
        CustomManagedFragment backFragment = backRecord.getFragment();
        if (backFragment == null) return false;

        if (backFragment.getClass().equals(fragmentClass)) {
            FragmentTransitionOptions options = new FragmentTransitionOptions()
                    .setFragmentManager(getFragmentManager())
                    .setAddToBackStack(false)
                    .setTransition(FragmentTransitionOptions.Transition.BACK);

            if (options.getFragmentManager() == null) {
                options.setFragmentManager(getFragmentManager());
            }

            getHostActivity().showFragmentInstance(getContainerId(), backFragment, options);

            return true;
        } else {
            return backFragment.popTo(fragmentClass);
        }
    }

    public String getBackTag() {
        return backRecord == null ? null : backRecord.getTag();
    }

    public Bundle getBackState() {
        return backRecord == null ? null : backRecord.getState();
    }

    /**
     * The list is created on first use with room for one record. Duplicates are kept, and
     * removeRecord drops one occurrence per call.
     */
    void addRecord(final ManagedRBFragmentRecord record) {
        if (records == null) {
            records = new ArrayList<>(1);
        }

        records.add(record);
    }

    void removeRecord(final ManagedRBFragmentRecord record) {
        if (records != null) {
            records.remove(record);
        }
    }

    /**
     * Closes this fragment as part of a move to destinationFragment, recursing down the back chain
     * in the same transaction. It commits only when it opened the transaction itself.
     */
    void closeFragment(FragmentTransaction transaction, CustomManagedFragment destinationFragment) {
        boolean commit = false;
        if (transaction == null) {
            transaction = getFragmentManager().beginTransaction();
            commit = true;
        }

        // The destination is neither removed nor detached, which also stops the walk when the
        // chain leads back to the fragment being shown.
        boolean destination = destinationFragment != null && destinationFragment.equals(this);

        // Removed only when no records name this fragment. Example: with one record in records,
        // the fragment is only detached, and performTransition can attach it again later.
        boolean destroy = !destination && (records == null || records.size() == 0);

        // The back record is released before recursing, and the back fragment is closed only when
        // it is not the destination.
        if (destroy && backRecord != null) {
            CustomManagedFragment fragment = backRecord.getFragment();
            backRecord.release();
            if (fragment != null && !fragment.equals(destinationFragment)) {
                fragment.closeFragment(transaction, destinationFragment);
            }
        }

        // CACHE VIEW
        if (destroy && isRetainView()) {
            // A removed fragment is not shown again, so its cached view is dropped from the host
            // cache.
            clearCachedView();
        }

        if (!destination) {
            if (destroy) {
                transaction.remove(this);
            } else if (!isDetached()) {
                // A fragment that is already detached is left as it is.
                transaction.detach(this);
            }
        }

        if (commit) {
            // State loss is allowed so that a close after the activity saved its state does not
            // throw.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Closes the back fragment with no destination, so it and the fragments behind it are removed
     * or detached as closeFragment decides, all in one committed transaction.
     */
    void discardRecord() {
        if (backRecord != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            CustomManagedFragment backFragment = backRecord.getFragment();
            backRecord.release();
            if (backFragment != null) {
                backFragment.closeFragment(ft, null);
            }

            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean hasBackStack() {
        return getBackTag() != null;
    }

    public static void performTransition(
            FragmentTransitionOptions options,
            int containerId,
            BaseFragment currentFragment,
            CustomManagedFragment newFragment,
            FragmentTransaction transaction,
            FragmentManager fragmentManager
    ) {

        // A record given in options is used as it is; otherwise one is built from the current
        // fragment below.
        if (options.getManagedRecord() != null) {
            newFragment.setRecord(options.getManagedRecord());
        }

        boolean add = false;

        if (currentFragment != null) {
            if (currentFragment instanceof CustomManagedFragment) {
                // The record is built only when the current fragment is a CustomManagedFragment
                // and the options ask for the back stack.
                add = options.isAddToBackStack();
                if (add && options.getManagedRecord() == null) {
                    newFragment.setRecord(new ManagedRBFragmentRecord((CustomManagedFragment) currentFragment, fragmentManager));
                }

                ((CustomManagedFragment) currentFragment).closeFragment(transaction, newFragment);
            } else {
                // A non-managed current fragment is neither linked nor closed; add stays false, so
                // replace below takes it out of the container.
                Logger.logWarning("Transition from non CustomManagedFragment, history will be lost");
            }
        }

        // A detached fragment is still known to the manager, so it is reattached. Otherwise add is
        // used when the back stack was requested and replace in all other cases.
        if (newFragment.isDetached()) {
            transaction.attach(newFragment);
        } else {
            if (!add) {
                transaction.replace(containerId, newFragment);
            } else {
                transaction.add(containerId, newFragment);
            }
        }
        // Commit failures are logged and not rethrown.
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up the outgoing fragment's exit transition and the incoming fragment's enter
     * transition by the transition kind in options. The setters run even with null, which clears
     * any earlier value. Returns true if either is non-null; otherwise the superclass decides.
     */
    @Override
    public boolean interceptTransition(BaseActivity baseActivity, FragmentTransitionOptions options, FragmentTransaction transaction, Fragment currentFragment, Fragment newFragment) {
        boolean ownTransitionSet = false;

        if (currentFragment != null && currentFragment instanceof CustomManagedFragment) {
            if (((CustomManagedFragment) currentFragment).exitTransitions != null) {
                Object exitTransition = ((CustomManagedFragment) currentFragment).exitTransitions.get(options.getTransition());
                currentFragment.setExitTransition(exitTransition);

                if (exitTransition != null) {
                    ownTransitionSet = true;
                }
            }
        }

        if (newFragment != null && newFragment instanceof CustomManagedFragment) {
            if (((CustomManagedFragment) newFragment).enterTransitions != null) {
                Object enterTransition = ((CustomManagedFragment) newFragment).enterTransitions.get(options.getTransition());
                newFragment.setEnterTransition(enterTransition);

                if (enterTransition != null) {
                    ownTransitionSet = true;
                }
            }
        }

        return ownTransitionSet || super.interceptTransition(baseActivity, options, transaction, currentFragment, newFragment);
    }

    /**
     * Hook run from onActivityCreated after the back record is restored; empty by default.
     */
    protected void onPrepare(Bundle savedInstanceState, ViewFlags viewFlags) {
    }

    /**
     * Subclasses build their view here; onCreateView calls this only when no cached view can be
     * reused.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Final, so subclasses provide views through createView. A cached view is used only if it can
     * be freed from its old parent. If it still has a parent afterwards, or the attempt throws, a
     * new view is built. The cache entry is cleared once it has been looked at.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView != null) {
            try {
                currentView = cachedView.get();
                if (currentView != null) {
                    detachViewFromParent(currentView);
                    if (currentView.getParent() != null) {
                        currentView = null;
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                currentView = null;
            }
            clearCachedView();
        }
        if (currentView != null) {
            viewReused = true;
        } else {
            currentView = createView(inflater, container, savedInstanceState);
            viewReused = false;
        }

        return currentView;
    }

    @Override
    public void onDestroyView() {
        try {
            // The view is cached only with a host cache, retainView set, a current view, and the
            // fragment not being removed.
            if (viewCacheHost != null && retainView && !viewRemoved && currentView != null && !isRemoving()) {
                final ViewParent parent = currentView.getParent();
                if (parent != null && parent instanceof ViewManager) {
                    final View view = currentView;

                    // Removal from the parent is posted to the view's message queue instead of
                    // being done here.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((ViewManager) parent).removeView(view);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });

                }
                cachedView = new WeakReference<>(currentView);
                viewCacheHost.addCachedView(cachedView);
            }
        } catch (Exception e) {
            Logger.logException(e);
            clearCachedView();
        }
        viewRemoved = false;
        // Dropping the strong reference leaves only the weak cache entry holding the view.
        currentView = null;
        super.onDestroyView();
    }

    public void setRetainView(boolean retainView) {
        this.retainView = retainView;
    }

    public boolean isRetainView() {
        return retainView;
    }

    /**
     * Unregisters from the host before clearing, since the host holds the same WeakReference
     * object.
     */
    public void clearCachedView() {
        if (cachedView != null) {
            if (viewCacheHost != null) {
                viewCacheHost.removeCachedView(cachedView);
            }
            cachedView.clear();
            cachedView = null;
        }
    }

    public boolean isViewReused() {
        return viewReused;
    }

    /**
     * True when this fragment has enter or exit transitions of its own.
     */
    public boolean isTransitionsEnabled() {
        return enterTransitions != null || exitTransitions != null;
    }

    /**
     * First asks a ViewGroup parent to remove the view, then checks again whether the view still
     * reports a parent. Reflection failures propagate to onCreateView, which then builds a new
     * view.
     */
    private static void detachViewFromParent(View view) throws NoSuchFieldException, IllegalAccessException {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);

            parent = view.getParent();
        }

        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            int index = viewGroup.indexOfChild(view);
            if (index == -1) {
                // The view still points to a parent that no longer lists it; clear the stale link.
                Field mParent = View.class.getDeclaredField("mParent");
                mParent.setAccessible(true);
                mParent.set(view, null);
            }
        }
    }

    /**
     * Passed to onPrepare. viewRestored holds isViewReused and transitionsEnabled holds
     * isTransitionsEnabled, both taken at onActivityCreated.
     */
    public static class ViewFlags {
        public boolean viewRestored;
        public boolean transitionsEnabled;

        private ViewFlags(boolean viewRestored, boolean transitionsEnabled) {
            this.viewRestored = viewRestored;
            this.transitionsEnabled = transitionsEnabled;
        }
    }
}
