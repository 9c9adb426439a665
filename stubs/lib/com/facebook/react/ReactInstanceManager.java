// Stand-in for React Native's com.facebook.react.ReactInstanceManager. There is no JS engine:
// creating the React context builds the packages' native modules, initializes them and tells the
// listeners. A caller (in place of JS) finds a module by its getName() and calls one of its
// @ReactMethod methods by name; host activity events are passed on to the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private ReactApplicationContext mCurrentReactContext;
    private Activity mCurrentActivity;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Builds the React context once, on the calling thread (there is no JS bundle to load), and
     * then calls onReactContextInitialized on each listener.
     */
    public void createReactContextInBackground() {
        ReactApplicationContext context;
        synchronized (this) {
            if (mCurrentReactContext != null) {
                return;
            }
            context = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    mModules.put(module.getName(), module);
                }
            }
            for (NativeModule module : mModules.values()) {
                module.initialize();
            }
            if (mCurrentActivity != null) {
                context.onHostResume(mCurrentActivity);
            }
            mCurrentReactContext = context;
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    /**
     * The native module whose getName() is moduleName, or null when there is none or the context
     * is not built yet.
     */
    public synchronized NativeModule getNativeModule(String moduleName) {
        return mModules.get(moduleName);
    }

    /**
     * Calls, as JS would, the @ReactMethod named methodName with args.length parameters on the
     * module moduleName. A String argument is converted to an int, double or boolean parameter;
     * other arguments (Callback, Promise, ...) are passed as they are.
     */
    public void callMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], types[i]);
                }
                try {
                    method.invoke(module, values);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new IllegalStateException(cause);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + methodName + " with " + args.length
                + " arguments in " + moduleName);
    }

    private static Object convert(Object arg, Class<?> type) {
        if (!(arg instanceof String) || type == String.class) {
            return arg;
        }
        String text = (String) arg;
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text);
        }
        if (type == double.class || type == Double.class) {
            return Double.parseDouble(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException("Not a boolean: " + text);
            }
            return Boolean.parseBoolean(text);
        }
        return arg;
    }

    public synchronized void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public synchronized void onHostPause(Activity activity) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public synchronized void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        ReactContext context = getCurrentReactContext();
        if (context != null) {
            context.onNewIntent(intent);
        }
    }
}
