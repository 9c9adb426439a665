/*
 * Lifecycle hooks every presenter implements: create, pause, resume and destroy.
 */
package rocks.keyless.app.android.presenter;

public interface BasePresenterOps {
    void onDestroy();

    void onCreate();

    void onPause();

    void onResume();

}
