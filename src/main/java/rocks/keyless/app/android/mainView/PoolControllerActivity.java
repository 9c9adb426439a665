package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one pool controller: details and optional activity.
 */
public class PoolControllerActivity extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return PoolControllerDetailsFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.temperature;
    }
}
