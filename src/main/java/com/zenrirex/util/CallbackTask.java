/*
 * An AsyncTask that hands its result to an optional callback after the base onPostExecute runs, on
 * the main thread. setCallback returns the task, so it can be chained before executeOnPool.
 * executeOnPool runs the task on the shared thread pool rather than the default serial executor.
 */
package com.zenrirex.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that supports callbacks on PostExecute.
 */

public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ResultCallback<Result> callback;

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        // With no callback set by the time the task finishes, the result is simply dropped.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public CallbackTask<Params, Progress, Result> setCallback(ResultCallback<Result> callback) {
        this.callback = callback;
        return this;
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public CallbackTask<Params, Progress, Result> executeOnPool(Params... params) {
        // The cast holds because executeOnExecutor returns this same task.
        return (CallbackTask<Params, Progress, Result>) super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
