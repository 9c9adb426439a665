package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one switch or dimmer: control and optional activity.
 */
public class DimmableSwitchActivity extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return DimmableSwitchFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.ic_switch;
    }
}
