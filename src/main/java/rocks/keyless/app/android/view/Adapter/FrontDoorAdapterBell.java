/*
 * Lists the time windows of one frame of a Schedule, lets the user edit each window's from and to
 * times, and lets them delete windows. The constructor pulls that frame's entries from the
 * schedule. Each row shows the two times and opens a TimePickerFragment on the host activity's
 * fragment manager when a time is tapped. Delete asks for confirmation in a popup first. Time
 * edits write straight into the ScheduleDetailsInfo objects, while a confirmed delete removes the
 * entry both from this adapter's list and from the schedule.
 */
package rocks.keyless.app.android.view.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.TimePickerFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.LockScheduleDetailsActivity;
import rocks.keyless.app.android.mqtt.iot.Schedule;

public class FrontDoorAdapterBell extends BaseAdapter {

    List<Schedule.ScheduleDetailsInfo> list;
    Activity context;
    PopupWindow popupWindow;
    Utility utility;
    Schedule schedule;
    LockScheduleDetailsActivity bell;


    public FrontDoorAdapterBell(Activity context, Schedule maps, LockScheduleDetailsActivity bell, int frame) {
        this.context = context;
        this.bell = bell;
        this.utility = new Utility();
        this.schedule = maps;
        if (schedule != null) {
            // The frame number becomes a string key, so frame 2 reads schedule.getInfoList("2");
            // with no schedule the list starts empty and getCount returns 0.
            this.list = schedule.getInfoList(Integer.toString(frame));
        } else list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and ignores convertView.
        convertView = layoutInflater.inflate(R.layout.front_door_list_item, parent, false);
        final TextView txt_To = (TextView) convertView
                .findViewById(R.id.txt_To);
        final TextView txt_from = (TextView) convertView.findViewById(R.id.txt_from);
        ImageView img_delete = (ImageView) convertView.findViewById(R.id.img_delete);

        // The click listeners below capture this info and position, so each row's handlers act on
        // the entry the row was drawn for.
        Schedule.ScheduleDetailsInfo info = list.get(position);

        txt_To.setText(info.getToTime());
        txt_from.setText(info.getFromTime());

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindowForFrontDoor(context, list, position, schedule, info);
            }
        });


        txt_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens at the stored from time; the chosen value is written to the
                // entry and shown in the row at once, without a notifyDataSetChanged.
                TimePickerFragment.newInstance(info.getFromTime(),
                        new TimePickerFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(String data) {
                                info.setFromTime(data);
                                txt_from.setText(data);
                            }
                        })
                        .show(bell.getSupportFragmentManager(), "Timepicker Dialog");

            }
        });

        txt_To.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment.newInstance(info.getToTime(),
                        new TimePickerFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(String data) {
                                info.setToTime(data);
                                txt_To.setText(data);
                            }
                        })
                        .show(bell.getSupportFragmentManager(), "Timepicker Dialog");

            }
        });


        return convertView;
    }


    /**
     * The list, schedule and info are passed in from the row that was tapped, and nothing is
     * removed unless OK is pressed.
     */
    public void initiatePopupWindowForFrontDoor(Activity context, List<Schedule.ScheduleDetailsInfo> maps, int position, Schedule schedule, Schedule.ScheduleDetailsInfo info) {
        try {
            String message = "Are you sure you want to delete this entry?";
            String btn1 = "OK";
            String btn2 = "Cancel";

            // The popup is kept in a field so that both button handlers can dismiss it.
            popupWindow = Utility.showPopupWindow(context, message, btn1, btn2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The entry is removed by position from the list and by object from the
                    // schedule so the two stay in step; notifyDataSetChanged then redraws the
                    // list, and later rows move up.
                    maps.remove(position);
                    schedule.removeInfo(info);
                    notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
