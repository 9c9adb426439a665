package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for the security device: arm/disarm, optional schedule and optional activity.
 */
public class SecuritySection extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return ManageSecurityFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.monitoring;
    }

    @Override
    protected Class<? extends Fragment> getScheduleFragment() {
        return SecurityControlFragment.class;
    }
}
