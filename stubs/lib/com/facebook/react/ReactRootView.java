// Stand-in for React Native's com.facebook.react.ReactRootView: a plain view that, when the app
// is started in it, has the instance manager build the React context (there is no JS to render).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle launchOptions) {
        reactInstanceManager.createReactContextInBackground();
    }
}
