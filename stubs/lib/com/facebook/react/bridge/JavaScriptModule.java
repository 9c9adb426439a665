// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: marks a type that
// ReactContext.getJSModule hands out for calls towards JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
