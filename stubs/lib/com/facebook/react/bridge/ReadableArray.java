// Stand-in for React Native's com.facebook.react.bridge.ReadableArray: an array passed between
// JS and native code.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {

    int size();

    String getString(int index);

    ArrayList<Object> toArrayList();
}
