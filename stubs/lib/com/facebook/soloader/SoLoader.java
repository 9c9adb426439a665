// Stand-in for React Native's native library loader (com.facebook.soloader.SoLoader).
// There are no native libraries to load on a desktop JVM, so init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
