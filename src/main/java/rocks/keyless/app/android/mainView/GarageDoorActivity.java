package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one garage door: control and optional activity.
 */
public class GarageDoorActivity extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return GarageDoorFragment.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.garage_door;
    }
}
