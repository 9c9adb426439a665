// Stand-in for React Native's com.facebook.react.ReactPackage: a bundle of native modules.
// Only createNativeModules matters here; the view managers and JS modules a package may
// declare are never used (there is no JS engine), so both default to empty lists.
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    default List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    default List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
