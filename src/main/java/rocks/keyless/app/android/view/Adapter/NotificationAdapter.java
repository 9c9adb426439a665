package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.model.NotificationModel;

/**
 * Lists notification messages. The list is shared with the caller, which refills it and then calls
 * notifyDataSetChanged. Unread messages are shown in bold.
 */
public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private List<NotificationModel.NotificationItem> notificationList;

    public NotificationAdapter(Context context, List<NotificationModel.NotificationItem> notificationList) {
        this.context = context;
        this.notificationList = notificationList;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false);
        }
        TextView txtMessage = (TextView) convertView.findViewById(R.id.txt_notification_message);
        NotificationModel.NotificationItem item = notificationList.get(position);
        txtMessage.setText(item.getMessage());
        // is_read arrives as the string "true" or "false"; anything but "true" counts as unread.
        boolean isRead = "true".equalsIgnoreCase(item.getIsRead());
        txtMessage.setTypeface(null, isRead ? Typeface.NORMAL : Typeface.BOLD);
        return convertView;
    }
}
