// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext: the
// ReactContext that native modules are built with, wrapping the application.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
