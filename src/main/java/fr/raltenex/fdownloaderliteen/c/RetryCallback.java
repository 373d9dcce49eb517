/*
 * Keeps one call and a failure count shared across attempts; each retry passes this same callback
 * to the a method of call.b(), so the count keeps growing.
 */
package fr.raltenex.fdownloaderliteen.c;

import android.util.Log;

import d.c_2;
import d.e;

/**
 * Callback that re-enqueues a failed call up to five times before giving up.
 */
public abstract class RetryCallback<T> implements e<T> {
    private static final String logTag = RetryCallback.class.getSimpleName();
    private final c_2<T> call;
    private int retryCount = 0;

    public RetryCallback(c_2<T> call) {
        this.call = call;
    }

    private void retry() {
        c_2<T> clone = call.b();
        clone.a(this);
    }

    public abstract void onGiveUp();

    @Override
    public void a(Throwable t) {
        // Post-increment: failures one to five retry, and the sixth calls onGiveUp.
        if (retryCount++ < 5) {
            Log.v("retry", "Retrying... (" + retryCount + " out of 5)");
            retry();
        } else {
            onGiveUp();
        }
    }
}
