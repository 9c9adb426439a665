// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps and arrays
// native code sends to JS, here plain-Java ones.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
