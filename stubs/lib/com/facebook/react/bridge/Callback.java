// Stand-in for React Native's com.facebook.react.bridge.Callback: a JS function a native method
// is given and calls with its results.
package com.facebook.react.bridge;

public interface Callback {

    void invoke(Object... args);
}
