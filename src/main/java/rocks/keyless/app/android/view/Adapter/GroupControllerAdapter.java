/*
 * Shows the groups held by a GroupController, one row per group with its name, a device count and
 * Edit, all-on and all-off buttons. Button taps are passed to the OnClickListener given at
 * construction, as the group plus a ClickType, so the adapter carries out no action itself. The
 * group list is read from the controller at construction and again on every notifyDataSetChanged,
 * so callers refresh the list by calling that method after the controller's groups change.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;

public class GroupControllerAdapter extends BaseAdapter {

    private List<Group> groupList;
    private GroupController groupController;
    private OnClickListener onClickListener;
    private Context context;

    public GroupControllerAdapter(Context context, GroupController groupController, OnClickListener onClickListener) {
        this.groupController = groupController;
        this.onClickListener = onClickListener;
        this.groupList = groupController.getGroupList();
        this.context = context;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Group getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its group when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        View row;
        // Recycled rows are reused; texts and click listeners are set again below on every call,
        // so a reused row takes on this group's handlers.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.group_controller_item, parent, false);
        } else {
            row = v;
        }

        LinearLayout buttonOn = (LinearLayout) row.findViewById(R.id.linearLayoutOn);
        LinearLayout buttonOff = (LinearLayout) row.findViewById(R.id.linearLayoutOff);
        LinearLayout buttonEdit = (LinearLayout) row.findViewById(R.id.linearLayoutEdit);
        TextView textViewGroupName = (TextView) row.findViewById(R.id.textViewGroupName);
        TextView textViewDeviceCount = (TextView) row.findViewById(R.id.textViewDeviceCount);
        TextView textViewEdit = (TextView) row.findViewById(R.id.textViewEdit);
        final Group group = getItem(position);
        // This branch runs only for agents. When the hub reports that a primary resident occupies
        // the home, the edit button reads View and the on/off buttons are made invisible but keep
        // their space; otherwise the button reads Edit and both buttons are shown. For other users
        // the layout's own text and visibility stay as they are.
        if (RentlySharedPreference.isAgent(RentlySharedPreference.getInstance(context))) {
            if (Controller.getInstance().getHub() != null && Controller.getInstance().getHub().isPrimaryResidentOccupied()) {
                textViewEdit.setText("View");
                buttonOn.setVisibility(View.INVISIBLE);
                buttonOff.setVisibility(View.INVISIBLE);
            } else {
                textViewEdit.setText("Edit");
                buttonOn.setVisibility(View.VISIBLE);
                buttonOff.setVisibility(View.VISIBLE);
            }
        }
        textViewGroupName.setText(group.getName());
        // The plural is used only when the maximum exceeds one: 3 of 5 reads "3/5 Devices", while
        // 0 of 1 reads "0/1 Device".
        if (group.getMaxDeviceCount() > 1)
            textViewDeviceCount.setText(group.getDeviceCount() + "/" + group.getMaxDeviceCount() + " Devices");
        else
            textViewDeviceCount.setText(group.getDeviceCount() + "/" + group.getMaxDeviceCount() + " Device");

        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the buttons do nothing.
                if (onClickListener != null) {
                    onClickListener.onClick(group, ClickType.EDIT);
                }
            }
        });

        buttonOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(group, ClickType.ALL_ON);
                }
            }
        });

        buttonOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(group, ClickType.ALL_OFF);
                }
            }
        });
        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is read again before the superclass notifies the view, so a list the controller
        // has replaced is picked up, as well as changes made in place.
        groupList = groupController.getGroupList();
        super.notifyDataSetChanged();
    }

    /**
     * Receives the tapped group and which of the three buttons was pressed.
     */
    public interface OnClickListener {
        void onClick(Group group, ClickType clickType);
    }

    public enum ClickType {
        EDIT,
        ALL_ON,
        ALL_OFF
    }
}
