/*
 * Shows received hub invitations as rows with the inviter's email and hub name, the hub address
 * when there is one, and a date range for custom invitations. Each row's Accept and Decline
 * buttons pass the invitation and the status "Accepted" or "Denied" to the listener given at
 * construction, which decides what to do with it. Every getView call inflates a new row and
 * ignores convertView.
 */
package rocks.keyless.app.android.view.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import rocks.keyless.app.android.Networking.NetworkCallingMethods;
import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.InvitationModel;

public class InvitationsReceivedAdapter extends BaseAdapter
{
    Context context;
    /**
     * This empty default is replaced by the constructor's list; the adapter keeps the caller's
     * list by reference.
     */
    List<InvitationModel.InvitationItem> list = Collections.emptyList();
    ProgressBar progressBar;
    NetworkCallingMethods callingMethods;
    NetworkRequests networkRequests;
    Utility utility;
    InvitationStatusUpdateListener listener;

    public InvitationsReceivedAdapter(Context context, List<InvitationModel.InvitationItem> list, InvitationStatusUpdateListener listener)
    {
        this.context           = context;
        this.list              = list;
        this.progressBar       = null;
        this.callingMethods    = new NetworkCallingMethods();
        this.networkRequests   = new NetworkRequests();
        this.utility           = new Utility();
        this.listener          = listener;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated with no parent on every call, so the views are looked up again
        // each time.
        View view = inflater.inflate(R.layout.invitations_received, null, false);

        TextView txt_name = view.findViewById(R.id.txt_name);
        TextView txt_address = view.findViewById(R.id.txt_address);
        TextView txt_date = view.findViewById(R.id.txt_date);
        Button btn_accept = view.findViewById(R.id.btn_accept);
        Button btn_decline = view.findViewById(R.id.btn_decline);

        InvitationModel.InvitationItem invitation = list.get(position);

        // Produces text of the form "<email> has invited you to manage <hub name>".
        txt_name.setText(invitation.getEmail() + " has invited you to manage " + invitation.getHubName());

        if (Utility.isEmpty(invitation.getHubAddress())) {
            txt_address.setVisibility(View.GONE);
        } else {
            txt_address.setVisibility(View.VISIBLE);
            txt_address.setText(invitation.getHubAddress());
        }

        // Only custom invitations show dates, as "From <from> To <to>" using the strings the model
        // returns.
        if (invitation.isCustom()) {
            txt_date.setVisibility(View.VISIBLE);
            txt_date.setText("From " + invitation.getFromDate() + " To " + invitation.getToDate());
        } else {
            txt_date.setVisibility(View.GONE);
        }

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The invitation is read from the list by the captured position when the
                    // button is clicked.
                    listener.onInvitationStatusUpdated(list.get(position), "Accepted");
                }
            }
        });

        btn_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A decline is reported with the status string "Denied", not "Declined".
                    listener.onInvitationStatusUpdated(list.get(position), "Denied");
                }
            }
        });

        return view;
    }

    public interface InvitationStatusUpdateListener {
        void onInvitationStatusUpdated(InvitationModel.InvitationItem invitationItem, String status);
    }
}
