/*
 * Shows one day's thermostat schedule entries, each with a start time and heat and cool set
 * points, and lets the user edit or delete them. The constructor takes that day's entry list from
 * the Schedule, or uses an empty list when there is no schedule. sortItems orders the list with
 * ScheculeDetailsComparator. Tapping a row opens a ThermostatScheduleDetailsDialogFragment, and
 * its result is written into the same entry object and into the row's text views. Tapping the
 * delete icon asks for confirmation, then removes the entry from both the local list and the
 * Schedule and redraws.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.LivingRoomTemperatureControlFragment;
import rocks.keyless.app.android.mainView.ThermostatScheduleDetailsDialogFragment;
import rocks.keyless.app.android.mqtt.iot.ScheculeDetailsComparator;
import rocks.keyless.app.android.mqtt.iot.Schedule;

public class LivingRoomTemperatureControlAdapterNew extends BaseScheduleAdapter {
    private PopupWindow popupWindow;
    /**
     * Entries for the chosen day; deletion removes from this list and from the Schedule
     * separately.
     */
    List<Schedule.ScheduleDetailsInfo> maps;
    private Schedule schedule;
    Context context;
    private FragmentManager fragmentManager;
    private DataChangeListener listener;

    /**
     * The fragment supplies both the activity used as context and the fragment manager that shows
     * the edit dialog; the day index becomes the schedule's string key, e.g. 3 becomes "3".
     */
    public LivingRoomTemperatureControlAdapterNew(LivingRoomTemperatureControlFragment context, Schedule schedule, int dayOfIndex, DataChangeListener listener) {
        super(listener);
        this.context = context.getActivity();
        fragmentManager = context.getFragmentManager();
        this.schedule = schedule;
        this.listener = listener;
        if(schedule!=null){
            // A null schedule gives an empty list, so getCount is 0; showDeletePopupWindow then
            // has no rows to be called from.
            maps = schedule.getInfoList(Integer.toString(dayOfIndex));
        }else {
            maps = new ArrayList<>();
        }
    }

    @Override
    public void sortItems() {
        // Sorting does not notify the list, so callers must refresh the view afterwards for the
        // new order to show.
        Collections.sort(maps, new ScheculeDetailsComparator());
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, and every view and listener is rebound below, so a recycled
        // row never keeps a previous entry's values or click targets.
        if(convertView==null){
            convertView = inflater.inflate(R.layout.living_room_temperature_control_item_new, parent, false);
        }
        final LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.lin_row);
        final TextView txt_time_period = (TextView) convertView.findViewById(R.id.txt_time_period);
        final TextView txt_heat = (TextView) convertView.findViewById(R.id.txt_heat);
        final TextView txt_cool = (TextView) convertView.findViewById(R.id.txt_cool);
        ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
        // Captured as final so both click handlers act on the entry shown in this row.
        final Schedule.ScheduleDetailsInfo info = maps.get(position);

        txt_time_period.setText(info.getFromTime());
        txt_heat.setText(info.getHeatTemperature() + " °F");
        txt_cool.setText(info.getCoolTemperature() + " °F");

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time and temperatures pre-fill the dialog; the temperatures are
                // converted with Integer.valueOf to match its int parameters.
                ThermostatScheduleDetailsDialogFragment dialogFragment = ThermostatScheduleDetailsDialogFragment.newInstance(
                        info.getFromTime(), Integer.valueOf(info.getHeatTemperature()), Integer.valueOf(info.getCoolTemperature()),
                        new ThermostatScheduleDetailsDialogFragment.ThermostatScheduleDetailsListener() {
                            @Override
                            public void onScheduleSet(String timePeriod, int temperatureToHeat, int temperatureToCool) {
                                // set info
                                info.setFromTime(timePeriod);
                                // The callback changes the entry object in place and sets the text
                                // directly rather than calling notifyDataSetChanged.
                                info.setHeatTemperature(temperatureToHeat);
                                info.setCoolTemperature(temperatureToCool);

                                txt_time_period.setText(timePeriod);
                                txt_heat.setText(temperatureToHeat + " °F");
                                txt_cool.setText(temperatureToCool + " °F");
                            }
                        }
                );
                dialogFragment.show(fragmentManager, "Schedule Details Fragment");
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletePopupWindow(position, info);
            }
        });
        return convertView;
    }

    public void showDeletePopupWindow(final int position, final Schedule.ScheduleDetailsInfo info) {
        // Only one delete confirmation exists at a time; a tap while it is showing is ignored.
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = Utility.showPopupWindow(
                    context,
                    "Are you sure you want to delete this entry?",
                    "OK",
                    "Cancel",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Removes by the position captured when the row was bound, removes
                                // the same object from the Schedule, then redraws all rows.
                                maps.remove(position);
                                schedule.removeInfo(info);
                                notifyDataSetChanged();
                                popupWindow.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    }
            );
        }
    }
}
