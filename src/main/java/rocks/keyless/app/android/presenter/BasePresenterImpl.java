/*
 * Base presenter that keeps its view through a weak reference; the lifecycle hooks are empty, for
 * subclasses to override.
 */
package rocks.keyless.app.android.presenter;

import java.lang.ref.WeakReference;

public abstract class BasePresenterImpl<V extends BaseViewOps> implements BasePresenterOps{

    protected WeakReference<V> mViewReference;

    public BasePresenterImpl(V view){
        setView(view);
    }

    protected void setView(V view){
        mViewReference = new WeakReference<>(view);
    }

    /**
     * Returns null once the view has been garbage-collected, so callers must check.
     */
    public V getView(){
        return mViewReference.get();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

}
