/*
 * Builds the two lists over list objects that the presenter returns, then asks the presenter to
 * load the homes. The presenter reports back through the SelectHomeViewOps methods: refreshing
 * either list, toggling the empty text, showing progress, opening the dashboard and restarting the
 * geofence. Taps on a home, answers to an invitation and a newly claimed hub are forwarded to the
 * presenter. The adapters and listeners are set up in onCreate before getAllHomes is called, so
 * the presenter's callbacks find them ready.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.geofence.GeofenceService;
import rocks.keyless.app.android.model.InvitationModel;
import rocks.keyless.app.android.presenter.MvpActivity;
import rocks.keyless.app.android.presenter.selectHome.SelectHomePresenterImpl;
import rocks.keyless.app.android.presenter.selectHome.SelectHomeViewOps;
import rocks.keyless.app.android.view.Adapter.InvitationsReceivedAdapter;
import rocks.keyless.app.android.view.Adapter.SelectHomeListAdapter;
import rocks.keyless.app.android.view.navigation.SelectHomeDrawerFragment;

/**
 * Home selection: the user's homes and the invitations received, with a drawer for settings and
 * log out. The presenter owns both lists; the adapters show them as they are refilled.
 */
public class SelectHomeActivity extends MvpActivity<SelectHomePresenterImpl> implements SelectHomeViewOps,
        InvitationsReceivedAdapter.InvitationStatusUpdateListener, AddHomeDialogFragment.HubOwnListener {

    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ListView listViewHomes;
    ListView listViewInvitations;
    TextView textViewEmpty;
    ProgressBar progress_bar;
    /**
     * Both adapters wrap the list objects obtained from the presenter in onCreate, and the refresh
     * methods only notify them, so new data shows only if it goes into those same list objects.
     */
    SelectHomeListAdapter homeListAdapter;
    InvitationsReceivedAdapter invitationsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_select_home);

        toolbar = (Toolbar) findViewById(R.id.app_tl);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);
        listViewHomes = (ListView) findViewById(R.id.listViewHomes);
        listViewInvitations = (ListView) findViewById(R.id.listViewInvitations);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Home");
        }

        // The drawer must get its DrawerLayout before its onActivityCreated, or its rows stay
        // inert. setUi leaves it locked, so it is unlocked here.
        SelectHomeDrawerFragment drawerFragment = (SelectHomeDrawerFragment) getFragmentManager().findFragmentById(R.id.select_home_drawer_id);
        drawerFragment.setUi(drawerLayout, toolbar);
        drawerFragment.enableSwipe();

        // The stored user type is handed to the home adapter along with the presenter's hub list.
        String userType = RentlySharedPreference.getUserType(RentlySharedPreference.getInstance(this));
        homeListAdapter = new SelectHomeListAdapter(this, getPresenter().getHubList(), userType);
        listViewHomes.setAdapter(homeListAdapter);
        listViewHomes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed; the presenter maps it to a hub in its own list.
                getPresenter().onHubSelected(position);
            }
        });

        invitationsAdapter = new InvitationsReceivedAdapter(this, getPresenter().getInvitationList(), this);
        listViewInvitations.setAdapter(invitationsAdapter);

        // Reports this screen to analytics under its class.
        Controller.getInstance().sendAnalyticsData(this.getClass());

        // Comes last, so the adapters and listeners it calls back into already exist.
        getPresenter().getAllHomes();
    }

    @Override
    public SelectHomePresenterImpl createPresenter() {
        return new SelectHomePresenterImpl(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_home) {
            // This activity is passed to the dialog as its HubOwnListener, so a successful claim
            // ends up in onHubOwned.
            AddHomeDialogFragment.newInstance(this).show(getSupportFragmentManager(), "Add Home Dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A claimed home appears after the lists are loaded again.
     */
    @Override
    public void onHubOwned() {
        getPresenter().getAllHomes();
    }

    @Override
    public void onInvitationStatusUpdated(InvitationModel.InvitationItem invitationItem, String status) {
        // The invitation row and the status chosen in the adapter go to the presenter unchanged.
        getPresenter().updateInvitation(invitationItem, status);
    }

    @Override
    public void refreshHomeList() {
        // Only notifies the adapter; the rows come from the presenter's list as it stands now.
        homeListAdapter.notifyDataSetChanged();
    }

    /**
     * The chosen hub replaces any dashboard already in the task, so the dashboard is built again
     * for it.
     */
    @Override
    public void openDashboard() {
        Intent intent = new Intent(this, Dashboard.class);
        // With CLEAR_TOP, any activities above an existing Dashboard in the task are removed as
        // well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so Back from the dashboard does not
        // return to it.
        finish();
    }

    @Override
    public void restartGeofence() {
        // Called by the presenter, so geofencing restarts from this activity's context.
        GeofenceService.restart(this);
    }

    @Override
    public void updateSelectedHomePosition(int position) {
        // The position is handed to setSelectedHomeId as it stands; the adapter uses it to mark
        // the chosen row.
        homeListAdapter.setSelectedHomeId(position);
    }

    @Override
    public void refreshInvitationList() {
        invitationsAdapter.notifyDataSetChanged();
        // The invitation list sits above the homes and takes the height of its rows.
        Utility.getListViewSize(listViewInvitations);
    }

    @Override
    public void updateEmptyInvitationView(boolean status) {
        // true shows the empty-invitations text; false removes it from the layout entirely (GONE,
        // not INVISIBLE).
        textViewEmpty.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isOpenedFromLoginPage() {
        // Defaults to false when the launching intent has no "login_flag" extra.
        return getIntent().getBooleanExtra("login_flag", false);
    }

    @Override
    public void showToastMessage(String message) {
        Utility.showMessage(message, this);
    }

    @Override
    public void showProgress() {
        // Guarded because findViewById leaves the field null when the layout has no progress_bar
        // view.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progress_bar != null) {
            progress_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getAppContext() {
        // Returns the activity itself as the context for the presenter.
        return this;
    }

    @Override
    public Activity getAttachedActivity() {
        return this;
    }
}
