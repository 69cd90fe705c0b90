package com.zenrirex.rx;

import io.reactivex.a.b_2;

/**
 * Class for RxJava2 utility methods.
 */
public class Disposables {

    /**
     * Disposes the specified {@link b_2}.
     * @param disposable The {@link b_2} to dispose.
     */
    public static void dispose(b_2 disposable) {
        // A null disposable is skipped, so callers can pass a field that was never assigned.
        if (disposable != null) {
            disposable.a();
        }
    }

}
