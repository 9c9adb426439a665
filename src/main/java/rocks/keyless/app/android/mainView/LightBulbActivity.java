package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one light bulb: control and optional activity.
 */
public class LightBulbActivity extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return LightBulbFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.light;
    }
}
