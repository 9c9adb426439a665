package rocks.keyless.app.android.presenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity that owns a presenter. The presenter is made by createPresenter in onCreate, and the
 * activity's lifecycle is forwarded to it (onCreate, onResume, onPause, onDestroy).
 */
public abstract class MvpActivity<P extends BasePresenterOps> extends AppCompatActivity {

    private P presenter;

    public abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    /**
     * The presenter is made and told before the subclass's own onCreate code runs after super, so
     * presenter.onCreate must not rely on the subclass's views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null)
            presenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();
    }
}
