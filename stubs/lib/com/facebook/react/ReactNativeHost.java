// Stand-in for React Native's com.facebook.react.ReactNativeHost: holds the Application and the
// packages, and makes the one ReactInstanceManager on first use (construction stays cheap).
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
