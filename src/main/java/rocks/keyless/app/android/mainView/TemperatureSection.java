/*
 * Supplies DeviceSectionActivity with the thermostat's tabs: RoomTemperatureControl under the
 * thermostat icon for control, and LivingRoomTemperatureControlFragment for the schedule.
 */
package rocks.keyless.app.android.mainView;

import android.support.v4.app.Fragment;

import rocks.keyless.app.android.R;

/**
 * Tabbed screen for one thermostat: details, optional schedule and optional activity.
 */
public class TemperatureSection extends DeviceSectionActivity {

    @Override
    protected Class<? extends Fragment> getControlFragment() {
        return RoomTemperatureControl.class;
    }

    @Override
    protected int getControlIcon() {
        return R.drawable.thermostat;
    }

    @Override
    protected Class<? extends Fragment> getScheduleFragment() {
        // Overriding this method is what gives the thermostat screen its schedule tab.
        return LivingRoomTemperatureControlFragment.class;
    }
}
