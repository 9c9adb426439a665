/*
 * Feeds a list of DeviceActivity entries into a list view, one freshly inflated row per entry
 * showing HTML-formatted activity text. getView inflates the row and hands it to setString, which
 * reads the entry's text and creation time, formats them through Utility.getActivityString and
 * hides the row when either is empty. An exception while filling a row is printed and the row is
 * still returned.
 */
package rocks.keyless.app.android.view.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.DeviceActivity;

public class ActivityAdapter extends BaseAdapter {

    List<DeviceActivity> maps1;
    Context context;
    Utility utility;

    public ActivityAdapter(Context context, List<DeviceActivity> maps) {
        this.context = context;
        // The list reference itself is kept, so changes made to it by the caller show up here once
        // the view is refreshed.
        this.maps1 = maps;
        this.utility = new Utility();
    }

    @Override
    public int getCount() {
        return maps1.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, which is why the
        // ViewHolder lint warning is suppressed above.
        convertView = layoutInflater.inflate(R.layout.front_door_adapter_item, parent, false);
        TextView txt_activity_done = (TextView) convertView
                .findViewById(R.id.txt_activity_done);
        try {
            setString(maps1, position, txt_activity_done, convertView);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return convertView;
    }

    public void setString(List<DeviceActivity> arrayMap, int position, TextView txt_activity_done, View convertView) {
        String activityText = arrayMap.get(position).getActivityText();
        String createdAt = arrayMap.get(position).getCreatedAt();
        // Both the text and the timestamp must be non-empty, and TextUtils.isEmpty counts null as
        // empty; an entry with a null createdAt keeps its row, but the row is hidden with GONE.
        if (!TextUtils.isEmpty(activityText) && !TextUtils.isEmpty(createdAt)) {
            convertView.setVisibility(View.VISIBLE);
            txt_activity_done.setText(Html.fromHtml(utility.getActivityString(activityText, createdAt)));
        } else {
            convertView.setVisibility(View.GONE);
        }
    }
}
