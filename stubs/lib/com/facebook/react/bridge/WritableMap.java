// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map native code fills
// for JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
