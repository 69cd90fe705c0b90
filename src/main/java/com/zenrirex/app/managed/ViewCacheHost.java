package com.zenrirex.app.managed;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the views that retained fragments cache between detach and attach.
 */
public interface ViewCacheHost {
    /**
     * Removal must pass the same WeakReference object, because references compare by identity.
     */
    void addCachedView(WeakReference<View> view);

    void removeCachedView(WeakReference<View> view);
}
