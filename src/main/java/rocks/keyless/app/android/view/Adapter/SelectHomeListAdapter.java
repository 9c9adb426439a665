/*
 * Lists the user's hubs (homes) and marks the one whose id matches the hub id saved in shared
 * preferences. Each row shows a name chosen by user type, an address built from the hub's address
 * parts and an active date range. Active hubs also get a sync icon and, when offline, a status
 * line, while inactive hubs are greyed out. Rows reuse views through a ViewHolder kept in the
 * view's tag, so every branch resets the visibility and color it touches. setSelectedHomeId moves
 * the mark to another row in memory only.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Hub;

public class SelectHomeListAdapter extends BaseAdapter {

    private Context context;
    private List<Hub> selectHomeModels;
    /**
     * Read once from preferences; if that read fails it stays null and no hub with a non-null id
     * is marked.
     */
    private String selectedHomeId;
    private String userType;
    SharedPreferences sharedPreferences;

    public SelectHomeListAdapter(Context context, List<Hub> homeModels, String userType) {
        this.context = context;
        this.selectHomeModels = homeModels;
        this.userType = userType;

        sharedPreferences = RentlySharedPreference.getInstance(context);


        try {
            selectedHomeId = RentlySharedPreference.getHubId(sharedPreferences);
        }
        catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public int getCount() {
        return selectHomeModels.size();
    }

    @Override
    public Object getItem(int position) {
        return selectHomeModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // The first use of a row inflates it and caches its child views in the tag; recycled rows
        // fetch the cache instead of searching the view tree again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.select_home_adapter_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.imageViewSelected = (ImageView) convertView.findViewById(R.id.img_home);
            viewHolder.textViewActivityDone = (TextView) convertView.findViewById(R.id.txt_activity_done);
            viewHolder.textViewAddress = (TextView) convertView.findViewById(R.id.txt_address);
            viewHolder.textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
            viewHolder.textViewOffline = (TextView)convertView.findViewById(R.id.textViewOffline);
            viewHolder.relativeLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Hub home = selectHomeModels.get(position);

        setHomeName(home,viewHolder.textViewActivityDone);
        setAddress(home,viewHolder.textViewAddress);

        // Both branches set the icon, selection mark, offline text and text colors, since a
        // recycled row may carry the other branch's state.
        if (home.isActive()) {
            viewHolder.imageViewIcon.setVisibility(View.VISIBLE);
            setTextColor(new TextView[]{viewHolder.textViewActivityDone,viewHolder.textViewAddress,viewHolder.textViewDate,
                    viewHolder.textViewOffline},ContextCompat.getColor(context, R.color.Black));
            viewHolder.textViewOffline.setVisibility(View.GONE);
            // Null-aware comparison, so a missing saved id or hub id does not throw.
            if (TextUtils.equals(selectedHomeId, home.getId())) {
                viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
                viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.Grey_250));
            }
            else {
                viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
                // Unselected active rows get the ripple background instead of the grey highlight.
                setRippleBackground(viewHolder.relativeLayout);
            }
            if (home.isOnline()) {
                viewHolder.imageViewIcon.setBackgroundResource(R.drawable.synced_colored);
            }
            else {
                viewHolder.imageViewIcon.setBackgroundResource(R.drawable.not_synced_color);
                // Only active hubs that are offline show the status text, together with the
                // not-synced icon.
                viewHolder.textViewOffline.setText(home.getStatus());
                viewHolder.textViewOffline.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.relativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.Grey_100));
            viewHolder.imageViewIcon.setVisibility(View.GONE);
            viewHolder.imageViewSelected.setVisibility(View.GONE);
            viewHolder.textViewOffline.setVisibility(View.GONE);
            setTextColor(new TextView[]{viewHolder.textViewActivityDone,viewHolder.textViewAddress,viewHolder.textViewDate,
                    viewHolder.textViewOffline},ContextCompat.getColor(context, R.color.Grey_600));

        }

        // The range is shown whenever a start date exists, for active and inactive hubs alike.
        if (TextUtils.isEmpty(home.getActiveFrom())) {
            viewHolder.textViewDate.setVisibility(View.GONE);
        }
        else {
            viewHolder.textViewDate.setVisibility(View.VISIBLE);
            String date = "From "+home.getActiveFrom() + "   To " +home.getActiveTo();
            viewHolder.textViewDate.setText(date);
        }

        return convertView;
    }

    public void setTextColor(TextView[] textviewArray,int color) {
        for (TextView textView : textviewArray) {
            textView.setTextColor(color);
        }
    }
    private void setRippleBackground(LinearLayout linearLayout) {

        // setBackground exists from API 16 on, so older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            linearLayout.setBackground(ContextCompat.getDrawable(context,R.drawable.white_ripple));
        }
        else {
            linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.white_ripple));
        }
    }
    private void setAddress(Hub home,TextView txt_address) {
        String address = getAddressText(home);
        // An empty composed address hides the line rather than showing a blank one.
        if (TextUtils.isEmpty(address)) {
            txt_address.setVisibility(View.GONE);
        }
        else {
            txt_address.setText(address);
            txt_address.setVisibility(View.VISIBLE);
        }
    }
    private void setHomeName(Hub home,TextView txt_activity_done) {
        String text;

        // Agents see the hub's name; any other user type sees the occupant setting instead.
        if (userType.equals("agent")) {
            text = home.getName();
        }
        else {
            text = home.getOccupantSetting();
        }

        if (TextUtils.isEmpty(text)) {
            txt_activity_done.setVisibility(View.GONE);
        }
        else {
            txt_activity_done.setText(text);
            txt_activity_done.setVisibility(View.VISIBLE);
        }

    }

    private String getAddressText(Hub home){
        String address = home.getAddress();
        String state = home.getState();
        String city = home.getCity();
        String zipcode = home.getZipcode();

        return getTotalString(address,state,city,zipcode);

    }

    /**
     * Joins the non-empty parts in a fixed order: the address starts the text, state follows on a
     * new line, city follows the state after a comma or goes on a new line when there is no state,
     * and the zipcode follows after a space. Example: address A, state S, city C and zip Z give
     * "A,\nS, C Z".
     */
    private String getTotalString(String address,String state,String city,String zipcode) {
        String textAddress = "";
        if (!TextUtils.isEmpty(address)) {
            textAddress = checkEmptyAndConcatenate(textAddress,address,1);
        }
        if (!TextUtils.isEmpty(state)) {
            textAddress = checkEmptyAndConcatenate(textAddress,state,0);
        }
        if (!TextUtils.isEmpty(city)) {
            if (TextUtils.isEmpty(state)) textAddress = checkEmptyAndConcatenate(textAddress,city,0);
            else textAddress = checkEmptyAndConcatenate(textAddress," " +city,3);
        }
        if (!TextUtils.isEmpty(zipcode)) {
            textAddress = checkEmptyAndConcatenate(textAddress, " " + zipcode,2);
        }
        return textAddress;
    }

    /**
     * endFlag picks the join: 1 replaces the text, 2 appends as is, 3 appends after a comma, and
     * any other value appends after a comma and a newline. An empty part returns the text
     * unchanged.
     */
    private String checkEmptyAndConcatenate(String text, String textVal, int endFlag) {
        if (!TextUtils.isEmpty(textVal)) {
            if (endFlag == 1)
                text = textVal;
            else if (endFlag == 2)
                text += textVal;
            else if (endFlag == 3)
                text += "," + textVal;
            else
                text += ",\n" + textVal;
        }
        return text;
    }

    /**
     * Updates only this adapter's mark and redraws the list; the saved preference is not written
     * here.
     */
    public void setSelectedHomeId(int position) {
        Hub hub = (Hub) getItem(position);
        if (hub != null) {
            selectedHomeId = hub.getId();
            notifyDataSetChanged();
        }
    }

    /**
     * Cache of a row's child views, stored as the row view's tag.
     */
    private class ViewHolder {
        ImageView imageViewIcon;
        ImageView imageViewSelected;
        TextView textViewActivityDone;
        TextView textViewAddress;
        TextView textViewDate;
        TextView textViewOffline;
        LinearLayout relativeLayout;

    }
}
