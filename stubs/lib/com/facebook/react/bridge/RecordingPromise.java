// Part of the React Native stand-in (no such class in React Native): the Promise that a caller
// in place of JS passes to a @ReactMethod. The first resolve or reject settles it; its value or
// error can be read later.
package com.facebook.react.bridge;

public class RecordingPromise implements Promise {

    private boolean mSettled;
    private Object mValue;
    private Throwable mError;

    @Override
    public synchronized void resolve(Object value) {
        if (!mSettled) {
            mSettled = true;
            mValue = value;
        }
    }

    @Override
    public synchronized void reject(Throwable throwable) {
        if (!mSettled) {
            mSettled = true;
            mError = throwable;
        }
    }

    public synchronized boolean isSettled() {
        return mSettled;
    }

    public synchronized Object getValue() {
        return mValue;
    }

    /**
     * The rejection's throwable, or null if not rejected.
     */
    public synchronized Throwable getError() {
        return mError;
    }
}
