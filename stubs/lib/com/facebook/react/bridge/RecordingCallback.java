// Part of the React Native stand-in (no such class in React Native): the Callback that a caller
// in place of JS passes to a @ReactMethod, keeping each invocation's arguments to be read later.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class RecordingCallback implements Callback {

    private final List<Object[]> mInvocations = new ArrayList<>();

    @Override
    public synchronized void invoke(Object... args) {
        mInvocations.add(args);
    }

    /**
     * The arguments of each invoke so far, oldest first.
     */
    public synchronized List<Object[]> getInvocations() {
        return new ArrayList<>(mInvocations);
    }
}
