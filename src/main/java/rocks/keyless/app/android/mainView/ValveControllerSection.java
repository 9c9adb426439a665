package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one water valve: control and optional activity.
 */
public class ValveControllerSection extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return ValveControllerFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.valve_on;
    }
}
