/*
 * Lists sent invitations as rows and lets the user revoke one through a confirmation popup.
 * getView inflates a row for a position in the shared list. It fills in the email, status, home,
 * address, an optional inviter line, and either a "forever" type label or from/to dates. It also
 * wires the row's icon to initiatiatePopupWindow. That method shows one confirmation, and when the
 * invitation's email matches the stored username, a second, stronger one. Only after confirmation
 * does it pass the row position to the listener's onInvitationDeleted. The adapter itself never
 * removes anything from its list; the listener handles the deletion.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.BaseActivity;
import rocks.keyless.app.android.model.InvitationModel;

public class InvitesSentAdapter extends BaseAdapter {
    /**
     * Starts as the shared empty list so getCount is 0 until the constructor stores the caller's
     * list by reference; later changes to that list appear after notifyDataSetChanged.
     */
    List<InvitationModel.InvitationItem> maps = Collections.emptyList();
    BaseActivity context;
    SharedPreferences sharedPreferences;
    InviteSentAdapterListener listener;
    public boolean lockFlag;
    BaseAdapter baseAdapter;
    /**
     * Kept as fields so the anonymous click handlers created inside the popups can dismiss the
     * window they belong to.
     */
    PopupWindow popupWindow1,popupWindow2;
    Utility utility;

    public InvitesSentAdapter(BaseActivity context,List<InvitationModel.InvitationItem> maps, InviteSentAdapterListener listener) {
        this.context = context;
        this.maps.clear();
        this.maps = maps;
        this.listener = listener;
        baseAdapter = this;
        sharedPreferences = RentlySharedPreference.getInstance(context);
        utility = new Utility();
        lockFlag = false;
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data is reached only through the maps list by
        // index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so no visibility or
        // text from another position carries over.
        View view = inflater.inflate(R.layout.invitatinon_row, parent, false);
        final TextView txt_email_id = (TextView) view.findViewById(R.id.txt_email_id);
        TextView txt_status = (TextView) view.findViewById(R.id.txt_status);
        TextView txt_home_name = (TextView) view.findViewById(R.id.txt_home_name);
        TextView txt_address = (TextView) view.findViewById(R.id.txt_address);
        TextView txt_invited_by = (TextView) view.findViewById(R.id.txt_occupant_id);
        ImageView revokeView = (ImageView) view.findViewById(R.id.img_icon);
        TextView textViewInvitationType = (TextView) view.findViewById(R.id.textViewInvitationType);
        TextView textViewFromDate = (TextView) view.findViewById(R.id.textViewFromDate);
        TextView textViewToDate = (TextView) view.findViewById(R.id.textViewToDate);

        final String email = maps.get(position).getEmail();
        final String hub_address = maps.get(position).getHubAddress();
        final String hub_name = maps.get(position).getHubName();
        final String invitation_status = maps.get(position).getInvitationStatus();

        String invited_by =  maps.get(position).getInvitationSentByName();

        txt_email_id.setText("Email: "+email);
        txt_status.setText("Status: "+invitation_status);
        txt_home_name.setText("Home Name: "+hub_name);
        txt_address.setText("Hub Address: "+ hub_address);

        // The "Invited By" line is hidden when the name is null or empty, leaving no blank gap in
        // the row.
        if(!TextUtils.isEmpty(invited_by)) {
            txt_invited_by.setText("Invited By: "+ invited_by);
            txt_invited_by.setVisibility(View.VISIBLE);
        } else{
            txt_invited_by.setVisibility(View.GONE);
        }

        String invitationType = maps.get(position).getInvitationType();
        // Three cases: no type hides the type label and both dates; "forever" (any letter case)
        // shows only "Type: Forever"; any other value hides the type label and shows the from/to
        // dates.
        if(!TextUtils.isEmpty(invitationType)){
            textViewInvitationType.setVisibility(View.VISIBLE);

            if(invitationType.equalsIgnoreCase("forever")){
                textViewFromDate.setVisibility(View.GONE);
                textViewToDate.setVisibility(View.GONE);
                textViewInvitationType.setText("Type: Forever");
            }else {
                textViewInvitationType.setVisibility(View.GONE);
                textViewFromDate.setVisibility(View.VISIBLE);
                textViewToDate.setVisibility(View.VISIBLE);
                String fromDateStr = maps.get(position).getFromDate();
                String toDateStr = maps.get(position).getToDate();
                // A missing date still shows its bare label, e.g. a null from date renders "From
                // :" and a from date of "2" renders "From :2".
                if(fromDateStr==null){
                    fromDateStr = "From :";
                }else {
                    fromDateStr = "From :"+fromDateStr;
                }

                if(toDateStr==null){
                    toDateStr = "To :";
                }else {
                    toDateStr = "To :"+toDateStr;
                }

                textViewFromDate.setText(fromDateStr);
                textViewToDate.setText(toDateStr);
            }
        }else {
            textViewInvitationType.setVisibility(View.GONE);
            textViewFromDate.setVisibility(View.GONE);
            textViewToDate.setVisibility(View.GONE);

        }
    // position is final and captured here, so a tap acts on the invitation this row was bound to.
    revokeView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

             initiatiatePopupWindow(context,maps,position);

        }
    });

        return view;
    }
    /**
     * To Initialise and Display the remove access confirmation popup
     * @param context
     * @param maps
     * @param position
     */
    public void initiatiatePopupWindow(final Context context, final List<InvitationModel.InvitationItem> maps, final int position)
    {
        // Any exception from the list lookup or the popup creation is only logged, and no popup
        // appears; exceptions inside the later click handlers are not covered by this try.
        try
        {
              final InvitationModel.InvitationItem myInvItm =  maps.get(position);
            final SharedPreferences mySharedPref = RentlySharedPreference.getInstance(context);
            // The stored username is compared with the invitation's email below to detect a user
            // revoking their own access.
            final String myUserID = RentlySharedPreference.getUsername(mySharedPref);

             popupWindow1 = Utility.showPopupWindow(
                    context,
                    "Are you sure you want to remove access to this hub?",
                    "OK",
                    "Cancel",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An invitation sent to the current user's own username would cut off
                            // their access, so the first popup closes and a second warning must
                            // also be confirmed.
                            if(myInvItm.getEmail().equals(myUserID)) {
                                popupWindow1.dismiss();
                                popupWindow2 =  Utility.showPopupWindow(

                                        context,

                                        "You will no longer be able to access this hub. Are you sure you want to remove yourself from this hub?",
                                         "OK",
                                        "Cancel",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // With no listener, OK only closes the popup and
                                                // nothing is deleted.
                                                if(listener!=null){
                                                    listener.onInvitationDeleted(position);
                                                }
                                                popupWindow2.dismiss();
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                popupWindow2.dismiss();
                                            }
                                        }
                                );

                            }
                            else {
                                // Invitations for other people are passed on for deletion after a
                                // single confirmation.
                                if(listener!=null){
                                    listener.onInvitationDeleted(position);
                                }

                                popupWindow1.dismiss();

                            }

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            popupWindow1.dismiss();
                        }
                    }
            );
        }
        catch (Exception e)
        {
            Utility.printStackTrace(e);
        }
    }
    /**
     * Receives the adapter position of the confirmed invitation; the adapter's list is left
     * unchanged.
     */
    public interface InviteSentAdapterListener{
        void onInvitationDeleted(int position);
    }
}
