/*
 * Lists one day's entries of a security Schedule. Each row shows a start time and three
 * radio-style mode options, and lets the user edit or delete the entry in place. Rows hold the
 * Schedule.ScheduleDetailsInfo objects themselves, so mode and time edits change those objects
 * directly. Deletion removes the entry from both the adapter's list and the Schedule. Views are
 * inflated fresh on every getView call, with click handlers that capture that row's views, entry
 * and position, and sortItems orders the list with ScheculeDetailsComparator.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.TimePickerFragment;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.SecurityControlFragment;
import rocks.keyless.app.android.mqtt.iot.ScheculeDetailsComparator;
import rocks.keyless.app.android.mqtt.iot.Schedule;

public class SecurityControlActivityAdapter extends BaseScheduleAdapter {
    Context context;
    /**
     * The day's entries, read from the schedule with the day index as a string key, or an empty
     * list when there is no schedule.
     */
    List<Schedule.ScheduleDetailsInfo> maps;
    Schedule schedule;
    SecurityControlFragment fragment;

    /**
     * Held so a second delete popup is not opened while one shows, and so both popup buttons can
     * dismiss it.
     */
    PopupWindow popupWindow;


    Utility utility;

    public SecurityControlActivityAdapter(SecurityControlFragment fragment, Schedule schedule, int dayOfIndex, DataChangeListener listener) {
        super(listener);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.schedule = schedule;

        if (schedule != null) {
            this.maps = schedule.getInfoList(Integer.toString(dayOfIndex));
        }
        else {
            maps = new ArrayList<>();
        }

        utility = new Utility();

    }
    @Override
    public void sortItems() {
        // Sorts the list in place; rows follow the new order on the next redraw.
        Collections.sort(maps,new ScheculeDetailsComparator());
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
        // Ids are just positions, so they change when entries are sorted or deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused, so every call builds a new row and a new set of listeners.
        View view = inflater.inflate(R.layout.security_activity_adapter_item, null, false);

        final Schedule.ScheduleDetailsInfo mapVal = maps.get(position);
        final TextView txt_time_period_val = (TextView) view.findViewById(R.id.txt_time_period_val);
        RelativeLayout rel_mode1 = (RelativeLayout) view.findViewById(R.id.rel_mode1);
        RelativeLayout rel_mode2 = (RelativeLayout) view.findViewById(R.id.rel_mode2);
        RelativeLayout rel_mode3 = (RelativeLayout) view.findViewById(R.id.rel_mode3);
        RelativeLayout rel_trgt = (RelativeLayout) view.findViewById(R.id.rel_trgt);
        RelativeLayout lin1 = (RelativeLayout) view.findViewById(R.id.lin1);

        final ImageView img_heat_rdo = (ImageView) view.findViewById(R.id.img_heat_rdo);
        final ImageView img_cool_rdo = (ImageView) view.findViewById(R.id.img_cool_rdo);
        final ImageView img_off_rdo = (ImageView) view.findViewById(R.id.img_off_rdo);


        ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);

        // A null target mode makes updateTargetMode throw; the error is logged and the radio
        // images keep their layout defaults.
        try {
            txt_time_period_val.setText(mapVal.getFromTime());

            String mode = mapVal.getTargetMode();
            updateTargetMode(mode, img_heat_rdo, img_cool_rdo, img_off_rdo, rel_trgt);

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        // Each option first redraws the radio images, then stores the chosen mode on the entry.
        rel_mode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mode = Utility.getArmInsideString(context);
                updateTargetMode(mode,img_heat_rdo, img_cool_rdo, img_off_rdo, rel_trgt);
                mapVal.setTargetMode(mode);
            }
        });
        rel_mode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second and third options store the fixed text that updateTargetMode matches.
                String mode = "arm_out";

                updateTargetMode(mode, img_heat_rdo, img_cool_rdo, img_off_rdo, rel_trgt);
                mapVal.setTargetMode(mode);
            }
        });
        rel_mode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mode = "disarm";
                updateTargetMode(mode, img_heat_rdo, img_cool_rdo, img_off_rdo,rel_trgt);
                mapVal.setTargetMode(mode);
            }
        });
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the index and the entry so the popup can remove each from its own
                // collection.
                initiatePopupWindow(context, maps, position,schedule,mapVal,SecurityControlActivityAdapter.this);
            }
        });

        lin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the entry's current start time; the chosen time is stored on
                // the entry and shown on this row without a full refresh.
                TimePickerFragment.newInstance(mapVal.getFromTime(), new TimePickerFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(String time) {
                        mapVal.setFromTime(time);
                        txt_time_period_val.setText(time);
                    }
                }).show(fragment.getFragmentManager(), "Timepicker Dialog");
            }
        });



        return view;
    }

    /**
     * Marks exactly one of the three images as selected: "arm" in any letter case picks the first,
     * "arm_out" the second, and every other value, "disarm" included, the third. The target row is
     * hidden in all three cases, and a null mode throws.
     */
    public void updateTargetMode(String mode, ImageView img_heat_rdo, ImageView img_cool_rdo, ImageView img_off_rdo, RelativeLayout rel_trgt) {
        if (mode.equalsIgnoreCase("arm")) {
            img_heat_rdo.setImageResource(R.drawable.radio_selected);
            img_cool_rdo.setImageResource(R.drawable.radio_not_selected);
            img_off_rdo.setImageResource(R.drawable.radio_not_selected);
            rel_trgt.setVisibility(View.GONE);
        } else if (mode.equalsIgnoreCase("arm_out")) {
            img_heat_rdo.setImageResource(R.drawable.radio_not_selected);
            img_cool_rdo.setImageResource(R.drawable.radio_selected);
            img_off_rdo.setImageResource(R.drawable.radio_not_selected);

            rel_trgt.setVisibility(View.GONE);
        } else {
            //disarm

            img_heat_rdo.setImageResource(R.drawable.radio_not_selected);
            img_cool_rdo.setImageResource(R.drawable.radio_not_selected);
            img_off_rdo.setImageResource(R.drawable.radio_selected);


            rel_trgt.setVisibility(View.GONE);
        }
    }

    public void initiatePopupWindow(Context context, List<Schedule.ScheduleDetailsInfo> maps, int position, Schedule schedule, Schedule.ScheduleDetailsInfo info, BaseAdapter baseAdapter) {
        try {
            String msg = "Are you sure you want to delete this entry?";
            String positiveBtnMsg = "OK";
            String negBtnMsg = "Cancel";

            // isShowing stays true until dismiss, so repeated taps on delete while the popup is up
            // are ignored.
            if (popupWindow == null || !popupWindow.isShowing()) { //Prevent multiple clicks
                popupWindow = Utility.showPopupWindow(context, msg, positiveBtnMsg, negBtnMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by index from the list and by object from the schedule, then
                        // redraws so the positions captured in the rebuilt rows match the
                        // shortened list.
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
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }


}
