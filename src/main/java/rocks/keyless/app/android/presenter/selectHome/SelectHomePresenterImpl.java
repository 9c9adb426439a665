/*
 * Drives the home-selection screen. It loads the user's hubs and then their received invitations
 * on background tasks, and keeps both in lists that the view reads by reference. A tap on an
 * active hub starts a details fetch that stores and registers the hub and then opens the
 * dashboard. Each home load compares the fetched hubs with the stored geofences and rewrites them
 * when any hub was added or removed. Each home load ends by starting the invitation load, so the
 * auto-open check sees the fresh hub list. Answering an invitation reloads the homes, which starts
 * the chain again.
 */
package rocks.keyless.app.android.presenter.selectHome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rocks.keyless.app.android.Utility.AsyncTaskWithProgress;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.location.geofence.GeofenceUtility;
import rocks.keyless.app.android.location.geofence.SimpleGeofence;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.mainView.Dashboard;
import rocks.keyless.app.android.model.InvitationModel;
import rocks.keyless.app.android.model.SelectHomeModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.presenter.BasePresenterImpl;
import rocks.keyless.app.android.view.navigation.NavigationDrawerFragment;

public class SelectHomePresenterImpl extends BasePresenterImpl<SelectHomeViewOps> implements SelectHomePresenterOps {


    /**
     * Index into homeMaps of the last tapped hub. It is -1 until onHubSelected runs, and it is set
     * even when the tapped hub turns out to be inactive.
     */
    int selectedHubPosition = -1;

    Hub selectedHub;

    /**
     * Holds the latest home load. A new load cancels it, so AsyncTask skips that task's
     * onPostExecute and only the newest results reach homeMaps.
     */
    GetAllHomesTask getAllHomesTask;

    GetInvitationTask getInvitationTask;

    /**
     * Hubs shown by the view, sorted by the comparator chosen for the user type. The list is
     * cleared and refilled in place, so the reference handed out by getHubList stays valid.
     */
    List<Hub> homeMaps;


    SharedPreferences sharedPreferences;

    List<InvitationModel.InvitationItem> invitationList;

    public SelectHomePresenterImpl(SelectHomeViewOps view) {
        super(view);
        homeMaps = new ArrayList<Hub>();
        sharedPreferences = RentlySharedPreference.getInstance(view.getAppContext());
        invitationList = new ArrayList<InvitationModel.InvitationItem>();
    }


    /**
     * Cancelling the previous task first stops an older, slower reply from overwriting
     * invitationList. Any exception while starting the task is printed and dropped.
     */
    public void getAllInvitations() {
        try {

            if (getInvitationTask != null) {
                getInvitationTask.cancel(true);
                getInvitationTask = null;
            }
            getInvitationTask = new GetInvitationTask(getView().getAppContext());
            AsyncTaskCompat.executeParallel(getInvitationTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void updateInvitation(InvitationModel.InvitationItem invitationItem, String status) {
        UpdateInvitationTask updateInvitationTask = new UpdateInvitationTask(getView().getAppContext(), invitationItem);
        // status arrives as strings[0] in UpdateInvitationTask.onTaskProgress, where it is built
        // into the request body.
        AsyncTaskCompat.executeParallel(updateInvitationTask, status);
    }

    /**
     * Triggers async task to get all the user homes
     */
    @Override
    public void getAllHomes() {
        try {
            // Without a connection only a toast is shown, and homeMaps keeps its previous
            // contents.
            if (NetworkUtility.isNetworkAvailable(getView().getAppContext())) {

                if (getAllHomesTask != null) {
                    getAllHomesTask.cancel(true);
                    getAllHomesTask = null;
                }
                getAllHomesTask = new GetAllHomesTask(getView().getAppContext());
                AsyncTaskCompat.executeParallel(getAllHomesTask);
            } else {
                getView().showToastMessage("Please check internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public List<Hub> getHubList() {
        // Returns the live list, not a copy, so the view sees each later clear and refill.
        return homeMaps;
    }


    @Override
    public List<InvitationModel.InvitationItem> getInvitationList() {
        return invitationList;
    }

    /**
     * Callback when hub has been selected from list
     *
     * @param position selected hub
     */
    @Override
    public void onHubSelected(int position) {
        // position must be a valid index into homeMaps, or get throws. For an inactive hub, the
        // selection fields are updated but nothing else happens.
        selectedHubPosition = position;
        selectedHub = homeMaps.get(selectedHubPosition);
        if ((selectedHub != null) && (selectedHub.isActive())) {
            storeLoginType(selectedHub);
            getView().updateSelectedHomePosition(position);
            // The hub is passed as the task's only argument, and GetHubDetailsTask reads it as
            // hubs[0].
            new GetHubDetailsTask(getView().getAppContext()).execute(selectedHub);
        }
    }


    private void storeLoginType(Hub selectedHub) {
        // If user is not an agent, store the login type for the selected hub
        if (!RentlySharedPreference.isAgent(sharedPreferences)) {
            if(selectedHub.isInGuestMode()){
                RentlySharedPreference.setVacationRentalGuestLogin(sharedPreferences);

            }
            else {
                RentlySharedPreference.setOccupantLogin(sharedPreferences);
            }

        }
    }

    /**
     * Saves the hub details and adds the hub to the controller.
     * Also clears the flag used to load the devices in dashboard
     *
     * @param hub hub to be stored
     */
    private void createnewHub(Hub hub) {

        Dashboard.loadDeviceFlag = false;
        hub.saveHubDetails(getView().getAppContext());
        Controller.getInstance().addHub(hub);
    }

    /**
     * Occupant hubs are compared based on their occupant setting
     */
    private class OccupantHubComparator implements java.util.Comparator<Hub> {

        @Override
        public int compare(Hub obj1, Hub obj2) {
            if (obj1 == obj2) {
                return 0;
            }
            // A null hub or a hub without a name sorts before named hubs.
            if (obj1 == null || obj1.getName() == null) {
                return -1;
            }
            if (obj2 == null || obj2.getName() == null) {
                return 1;
            }
            // Active hubs stay above inactive ones, as the model listed them.
            if (obj1.isActive() != obj2.isActive()) {
                return obj1.isActive() ? -1 : 1;
            }
            // Among hubs with the same active state, the order follows the occupant setting text,
            // compared case-sensitively, not the hub name.
            String name1 = obj1.getOccupantSetting();
            String name2 = obj2.getOccupantSetting();

            return name1.compareTo(name2);
        }

    }

    /**
     * Agent hubs sort active first, then by name in case-sensitive String order; null hubs and
     * hubs without a name come first.
     */
    private class AgentHubComparator implements java.util.Comparator<Hub> {

        @Override
        public int compare(Hub obj1, Hub obj2) {
            if (obj1 == obj2) {
                return 0;
            }
            if (obj1 == null || obj1.getName() == null) {
                return -1;
            }
            if (obj2 == null || obj2.getName() == null) {
                return 1;
            }
            // Example: an active "Beach" and an inactive "Apt" return -1, so Beach comes first.
            // Two active hubs "Beach" and "apt" reach compareTo, and "Beach" comes first because
            // 'B' sorts before 'a'.
            if (obj1.isActive() != obj2.isActive()) {
                return obj1.isActive() ? -1 : 1;
            }
            String name1 = obj1.getName();
            String name2 = obj2.getName();

            return name1.compareTo(name2);
        }

    }

    /**
     * Fetches the hubs in doInBackground. On the main thread it then syncs geofences, fills
     * homeMaps and starts the invitation load. It shows progress but never hides it;
     * GetInvitationTask does that.
     */
    private class GetAllHomesTask extends AsyncTask<Void, Void, ArrayList<Hub>> {

        Context activity;

        GeofenceUtility localGeofenceUtility;

        GetAllHomesTask(Context activity) {
            this.activity = activity;
            localGeofenceUtility = new GeofenceUtility(activity, null);
        }

        @Override
        protected ArrayList<Hub> doInBackground(Void... strings) {
            SelectHomeModel selectHomeModel = new SelectHomeModel();
            ArrayList<Hub> homeList = selectHomeModel.getAllHomes();
            return homeList;
        }


        private void updateGeofence(ArrayList<Hub> homeList) {
            // Every stored geofence preference is wiped and rebuilt from the fetched list, so a
            // removed hub leaves no entry behind.
            GeofenceUtility.removePreferences(activity);
            for (Hub hub : homeList) {
                hub.saveGeofence(activity);
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<Hub> homeList) {
            super.onPostExecute(homeList);
            // Geofences are rewritten only when the diff finds a change. For example, stored {A,
            // B} and fetched {B, C} give added [C] and removed [A], so the rewrite and the restart
            // run.
            if (isHomeLocationUpdated(homeList)) {
                updateGeofence(homeList);
                getView().restartGeofence();
            }
            onSuccess(homeList);
            // Invitations load only after homeMaps is filled, because onInvitationDetailsReceived
            // counts the homes.
            getAllInvitations();
        }

        private void onSuccess(List<Hub> homeModelArrayList) {
            // Agents get name order and everyone else gets occupant-setting order; in both orders
            // active hubs come first.
            homeMaps.clear();
            homeMaps.addAll(homeModelArrayList);
            if(RentlySharedPreference.isAgent(sharedPreferences)){
                Collections.sort(homeMaps, new AgentHubComparator());
            }
            else {
                Collections.sort(homeMaps, new OccupantHubComparator());
            }
            getView().refreshHomeList();
        }

        private boolean isHomeLocationUpdated(ArrayList<Hub> homeList) {
            boolean ret = false;
            List<String> newAddedList = getNewGeofenceList(homeList);
            List<String> removedList = getRemovedGeofenceList(homeList);
            LogCat.i(GeofenceUtility.TAG, "Added count " + newAddedList.size() + "\nRemoved count " + removedList.size());
            if ((newAddedList.size() > 0) || (removedList.size() > 0)) {
                ret = true;
            }
            return ret;
        }


        private List<String> getNewGeofenceList(ArrayList<Hub> homeList) {
            List<String> geofenceList = new ArrayList<String>();
            if (localGeofenceUtility != null) {
                for (Hub hub : homeList) {

                    // A hub counts as new when no geofence is stored for its id at exactly these
                    // coordinates, so a hub whose location moved is also reported here.
                    if (!(localGeofenceUtility.isGeofenceAdded(hub.getId(), hub.getLatitude(), hub.getLongitude()))) {
                        geofenceList.add(hub.getId());
                    }
                }
            }
            return geofenceList;
        }

        private boolean contains(ArrayList<Hub> homeList, String id) {
            boolean ret = false;
            for (Hub hub : homeList) {
                // The loop keeps scanning after a match; the result is true if any hub has this
                // id.
                if (hub.getId().equals(id)) {
                    ret = true;
                }
            }
            return ret;
        }

        private List<String> getRemovedGeofenceList(ArrayList<Hub> homeList) {
            List<String> geofenceList = new ArrayList<String>();
            if (localGeofenceUtility != null) {
                // A stored geofence whose id matches none of the fetched hubs is reported as
                // removed.
                for (SimpleGeofence geofence : localGeofenceUtility.getGeofenceList().values()) {
                    if (!(contains(homeList, geofence.getId()))) {
                        geofenceList.add(geofence.getId());
                    }
                }
            }
            return geofenceList;
        }

    }

    /**
     * thisHub is set in onTaskProgress and read in onTaskCompleted, so completion depends on the
     * work step having run first.
     */
    private class GetHubDetailsTask extends AsyncTaskWithProgress<Hub, Void, Void> {


        Context activity;
        private Hub thisHub;

        GetHubDetailsTask(Context activity) {
            super(activity, "Please wait...");
            this.activity = activity;
        }

        @Override
        public void onTaskCompleted(Void result) {
            createnewHub(thisHub);
            getView().openDashboard();
        }

        @Override
        public Void onTaskProgress(Hub... hubs) {
            thisHub = hubs[0];
            SelectHomeModel selectHomeModel = new SelectHomeModel();
            // Nothing is returned; onTaskCompleted uses the same Hub instance that was passed to
            // updateHomeDetails.
            selectHomeModel.updateHomeDetails(hubs[0]);
            return null;
        }
    }


    private class GetInvitationTask extends AsyncTask<String, Void, List<InvitationModel.InvitationItem>> {


        Context activity;

        GetInvitationTask(Context activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getView().showProgress();
        }

        @Override
        protected void onPostExecute(List<InvitationModel.InvitationItem> invList) {
            super.onPostExecute(invList);
            // This ends the progress that GetAllHomesTask.onPreExecute started, as well as the one
            // shown in this task's onPreExecute.
            getView().hideProgress();
            invitationList.clear();
            invitationList.addAll(invList);
            getView().refreshInvitationList();
            onInvitationDetailsReceived();
        }


        @Override
        protected List<InvitationModel.InvitationItem> doInBackground(String... strings) {
            InvitationModel model = new InvitationModel();
            return model.getReceivedInvitations();
        }

        public void onInvitationDetailsReceived() {

            // The stored count is the full received-list size, and UpdateInvitationTask lowers it
            // by one for each answered invitation.
            RentlySharedPreference.setInvitationCount(sharedPreferences,invitationList.size());

            // The empty view shows only when there is neither a home nor an invitation.
            if ((invitationList.size() == 0) && (homeMaps.size() == 0)) {
                getView().updateEmptyInvitationView(true);
            } else {
                getView().updateEmptyInvitationView(false);
                if((getView().isOpenedFromLoginPage()) && (homeMaps.size()==1) && (invitationList.size() == 0) ) { // When user has only one home directly open that home
                    Hub currentHub = homeMaps.get(0);
                    // A single inactive hub is not opened, so the user stays on this list.
                    if (currentHub.isActive()) {
                        storeLoginType(currentHub);
                        // Unlike onHubSelected, this path goes straight to createnewHub without
                        // the GetHubDetailsTask fetch.
                        createnewHub(currentHub);
                        getView().openDashboard();
                    }
                }
            }
        }
    }

    private class UpdateInvitationTask extends AsyncTaskWithProgress<String, Void, APIResponse> {

        InvitationModel.InvitationItem invitationItem;
        Context activity;

        UpdateInvitationTask(Context activity,InvitationModel.InvitationItem invitationItem) {
            super(activity, "Please wait...");
            this.activity = activity;
            this.invitationItem = invitationItem;
        }

        @Override
        public void onTaskCompleted(APIResponse response) {
            getView().hideProgress();
            if (response != null) {

                // A failed status still removes the item, reloads homes and lowers the count; the
                // failure only adds the server message.
                if (!response.getStatus()) {
                    getView().showToastMessage(response.getMessage());
                }
                invitationList.remove(invitationItem);
                getView().refreshInvitationList();
                getAllHomes(); // Reload homes, an accepted invitation adds a new home
                RentlySharedPreference.decreaseInvitationCount(sharedPreferences);
                NavigationDrawerFragment.updateInvitationCount(activity);

            }
            // The item is cleared after use, so each instance serves a single invitation.
            invitationItem = null;
        }

        @Override
        public APIResponse onTaskProgress(String... strings) {
            InvitationModel invitationModel = new InvitationModel();
            // strings[0] is the status given to updateInvitation. It is turned into JSON and sent
            // together with the invitation id.
            APIResponse response = invitationModel.updateInvitations(invitationItem.getId(), invitationModel.getUpdateInvitationJson(strings[0]));
            return response;
        }
    }

}
