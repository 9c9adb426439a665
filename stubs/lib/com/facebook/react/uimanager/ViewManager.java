// Stand-in for React Native's com.facebook.react.uimanager.ViewManager, only the type that
// ReactPackage.createViewManagers returns. Nothing here renders JS views.
package com.facebook.react.uimanager;

public abstract class ViewManager {

    public abstract String getName();
}
