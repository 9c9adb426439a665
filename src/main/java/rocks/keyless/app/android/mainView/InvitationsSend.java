/*
 * Lets the user invite someone by email and lists the invitations already sent, each of which can
 * be revoked. The invite form, with its validity choice and date range, is inflated as a
 * non-selectable header of the list so that it scrolls with the rows. Three AsyncTask subclasses,
 * each started in parallel, do the network work: one loads the sent list, one posts an invite and
 * one revokes. They update the static maps list on the UI thread and notify the adapter, which was
 * built over that same list. Posting and revoking both end by reloading the list from the server.
 */
package rocks.keyless.app.android.mainView;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.DatePickerFragment;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.InvitationModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.view.Adapter.InvitesSentAdapter;

public class InvitationsSend extends BaseActivity implements InvitesSentAdapter.InviteSentAdapterListener {

    ListView list;
    /**
     * Starts as an immutable empty list, so onCreate must replace it with an ArrayList before the
     * adapter is built; clear, addAll or remove on the empty list would throw
     * UnsupportedOperationException. Being static, it is shared by every instance of this
     * activity.
     */
    static List<InvitationModel.InvitationItem> maps = Collections.emptyList();
    InvitesSentAdapter baseAdapter;
    SharedPreferences sharedPreferences;
    EditText edt_email;
    ProgressBar progress_bar;
    NetworkRequests networkRequests;
    Utility utility;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    /**
     * Empty until onResume reads it from preferences, and passed as the second parameter when an
     * invite is posted.
     */
    String hub_id = "";
    RadioGroup radioGroup;
    /**
     * Holds either "forever" or "custom" and is sent with both date strings whichever mode is
     * chosen.
     */
    String strCustom;
    TextView fromDate, toDate;
    /**
     * Kept as text in MM/dd/yyyy, the same pattern the date pickers are given, and sent as is when
     * an invite is posted.
     */
    String fromDateString, toDateString;
    LinearLayout linearLayoutTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitations_send);
        utility = new Utility();
        networkRequests = new NetworkRequests();
        sharedPreferences = RentlySharedPreference.getInstance(this);
        list = (ListView) findViewById(R.id.list);
        // Must run before the adapter is created, because the adapter and the tasks then share
        // this list object.
        maps = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_tl);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);
        LayoutInflater inflater = getLayoutInflater();
        // The parent is passed only so the ListView's layout params apply; attachToRoot is false
        // because the view is added later through addHeaderView.
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.invitation_sent, list,
                false);
        edt_email = (EditText) header.findViewById(R.id.edt_email);
        Button btn_invite = (Button) header.findViewById(R.id.btn_invite);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        linearLayoutTime = (LinearLayout) header.findViewById(R.id.lin1);

        //setting date pickers
        radioGroup = (RadioGroup) header.findViewById(R.id.radio_group);
        // Matches the radio listener's non-custom branch until the user changes the selection.
        strCustom = "forever";
        fromDateString = Utility.getDefaultFromDate();
        toDateString = Utility.getDefaultToDate();
        fromDate = (TextView) header.findViewById(R.id.txt_from_date);
        toDate = (TextView) header.findViewById(R.id.txt_to_date);
        setFromDate();
        setToDate();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_custom) {
                    //custom validity: show the date range
                    strCustom = "custom";
                    linearLayoutTime.setVisibility(View.VISIBLE);
                } else {
                    //forever: hide the date range
                    strCustom = "forever";
                    linearLayoutTime.setVisibility(View.GONE);
                }
            }
        });

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the current string so it opens on the date already
                // chosen; the callback stores the new value and rewrites the label.
                DatePickerFragment.newInstance(fromDateString, "MM/dd/yyyy", new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        fromDateString = date;
                        setFromDate();
                    }
                }).show(getSupportFragmentManager(), "Datepicker Dialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment.newInstance(toDateString, "MM/dd/yyyy", new DatePickerFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        toDateString = date;
                        setToDate();
                    }
                }).show(getSupportFragmentManager(), "Datepicker Dialog");
            }
        });


        btn_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the email so that an offline user gets the
                // network message even with an empty field.
                if (networkRequests.checkNetworkConnectivity(InvitationsSend.this)) {
                    String email = edt_email.getText().toString();
                    if (!email.equals("")) {
                        PostInvitations postInvitationTask = new PostInvitations();
                        // The email and hub id become params[0] and params[1] of
                        // PostInvitations.doInBackground.
                        AsyncTaskCompat.executeParallel(postInvitationTask, email, hub_id);
                    } else {
                        Utility.showMessage("Please enter email", InvitationsSend.this);
                    }
                } else {
                    Utility.showMessage("Please check network", InvitationsSend.this);
                }
            }
        });


        // Passing false for isSelectable keeps taps on the form from being treated as list item
        // clicks.
        list.addHeaderView(header, null, false);
        baseAdapter = new InvitesSentAdapter(this, maps, InvitationsSend.this);
        list.setAdapter(baseAdapter);
        // Initial load; later loads come from the post and revoke tasks after they succeed.
        getSentInvitationList();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume so the hub id reflects preferences changed while this screen was in
        // the background.
        hub_id = RentlySharedPreference.getHubId(sharedPreferences);

    }

    public void getSentInvitationList() {
        if (NetworkUtility.isNetworkAvailable(this)) {
            GetInvitation getInvitationTask = new GetInvitation();
            AsyncTaskCompat.executeParallel(getInvitationTask);

        } else {
            Utility.showMessage("Please check internet connection", this);
        }

    }


    public void setFromDate() {
        fromDate.setText(fromDateString);
    }


    public void setToDate() {
        toDate.setText(toDateString);
    }


    @Override
    public void onInvitationDeleted(int position) {
        // The position is used directly as an index into maps to get the invitation id; the JSON
        // body carries the status "Revoked".
        if (NetworkUtility.isNetworkAvailable(this)) {
            UpdateInvitation updateInvitationTask = new UpdateInvitation();
            AsyncTaskCompat.executeParallel(updateInvitationTask, maps.get(position).getId(),
                    Utility.updateInvitationJson("Revoked"));


        } else {
            Utility.showMessage("Please check network", this);
        }

    }

    private class UpdateInvitation extends AsyncTask<String, Void, APIResponse> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these, so the UI
         * thread sees the id that was sent.
         */
        private String myRemoveId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(final APIResponse myRspn) {
            super.onPostExecute(myRspn);
            try {
                progress_bar.setVisibility(View.GONE);
                // On success the row is dropped at once; on failure the server message is shown
                // and the list is left unchanged.
                if (myRspn.getStatus()) {

                    // The row is removed locally for immediate feedback, matching the id of the
                    // revoked invitation. The reload below then replaces the whole list
                    // with the server's copy.
                    for (int i = 0; i < maps.size(); i++) {
                        if (TextUtils.equals(maps.get(i).getId(), myRemoveId)) {
                            maps.remove(i);
                            break;
                        }
                    }
                    baseAdapter.notifyDataSetChanged();
                    // Starts a fresh load that clears maps and refills it from the server, so any
                    // mismatch from the local removal is corrected.
                    getSentInvitationList();
                } else {
                    Utility.showMsgOnUiThread(InvitationsSend.this, myRspn.getMessage());
                }
            } catch (final Exception e) {
                Utility.printStackTrace(e);
            }
        }

        @Override
        protected APIResponse doInBackground(final String... params) {
            // Returned as is if the model call throws, so onPostExecute always receives a non-null
            // response.
            APIResponse myNetwkResp = new APIResponse();
            try {
                String id = params[0];
                myRemoveId = id;
                String status = params[1];
                InvitationModel model = new InvitationModel();
                myNetwkResp = model.updateInvitations(id, status);

            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            return myNetwkResp;
        }
    }

    private class GetInvitation extends AsyncTask<String, Void, APIResponse> {
        /**
         * Per-task fields; myReqResp is overwritten by doInBackground before it is returned.
         */
        Utility utility = new Utility();
        APIResponse myReqResp = new APIResponse();
        List<InvitationModel.InvitationItem> myInvtItem;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final APIResponse aItem) {
            super.onPostExecute(aItem);
            progress_bar.setVisibility(View.GONE);
            // On a failed status the previous rows stay on screen and no message is shown.
            if (aItem.getStatus()) {
                maps.clear();
                // Unchecked cast: the response data of a successful sent-invitations call is taken
                // to be a list of InvitationItem.
                myInvtItem = (List<InvitationModel.InvitationItem>) aItem.getResponseData();
                // Clearing and refilling the same list object, instead of assigning a new one,
                // keeps the adapter pointing at current data.
                maps.addAll(myInvtItem);
                baseAdapter.notifyDataSetChanged();

            }
        }

        @Override
        protected APIResponse doInBackground(final String... params) {
            // The hub id comes from the Controller singleton here, not from the hub_id field read
            // in onResume.
            String hubId = Controller.getInstance().getHub().getId();
            InvitationModel model = new InvitationModel();
            myReqResp = model.getSentInvitations(hubId);
            return myReqResp;
        }
    }

    private class PostInvitations extends AsyncTask<String, Void, APIResponse> {

        Utility utility = new Utility();
        APIResponse myReqResp = new APIResponse();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final APIResponse aRsp) {
            super.onPostExecute(aRsp);
            try {
                // On success the progress bar is left visible; the GetInvitation started next
                // hides it in its own onPostExecute, so the spinner covers both the post and the
                // reload.
                if (aRsp.getStatus()) {
                    // Clearing the field after a success keeps the same address from being
                    // submitted twice by a second tap.
                    edt_email.setText("");
                    GetInvitation getInvitationTask = new GetInvitation();
                    AsyncTaskCompat.executeParallel(getInvitationTask);

                } else {
                    // Only the failure path hides the spinner here, since no reload follows.
                    progress_bar.setVisibility(View.GONE);
                    Utility.showMsgOnUiThread(InvitationsSend.this, aRsp.getMessage());

                }
            } catch (final Exception e) {

            }

        }

        @Override
        protected APIResponse doInBackground(final String... params) {
            try {
                InvitationModel model = new InvitationModel();
                // The mode and both dates are read from the activity fields when the task runs in
                // the background, not captured when the button was clicked.
                myReqResp = model.postInvitations(params[0], params[1], strCustom, fromDateString, toDateString);

            } catch (final Exception e) {
                Utility.printStackTrace(e);
            }
            return myReqResp;
        }
    }

}
