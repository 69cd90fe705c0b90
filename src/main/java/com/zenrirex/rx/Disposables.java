package com.zenrirex.rx;

import io.reactivex.disposables.Disposable;

/**
 * Class for RxJava2 utility methods.
 */
public class Disposables {

    /**
     * Disposes the specified {@link Disposable}.
     * @param disposable The {@link Disposable} to dispose.
     */
    public static void dispose(Disposable disposable) {
        // A null disposable is skipped, so callers can pass a field that was never assigned.
        if (disposable != null) {
            disposable.dispose();
        }
    }

}
