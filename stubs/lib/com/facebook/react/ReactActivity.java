// Stand-in for React Native's com.facebook.react.ReactActivity: an Activity that shows a
// ReactRootView for getMainComponentName(), using the instance manager of the application's
// ReactNativeHost, and passes its host events (resume, pause, destroy, activity results, new
// intents) on to that manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {

    private ReactRootView mReactRootView;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    protected final ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mainComponentName = getMainComponentName();
        if (mainComponentName != null) {
            mReactRootView = new ReactRootView(this);
            mReactRootView.startReactApplication(getReactInstanceManager(), mainComponentName, null);
            setContentView(mReactRootView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No back-button handler is passed, unlike React Native's ReactActivity, which gives
        // itself as the handler to onHostResume.
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The root view is not unmounted here, unlike React Native's, which unmounts it before
        // onHostDestroy.
        getReactInstanceManager().onHostDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getReactInstanceManager().onNewIntent(intent);
    }
}
