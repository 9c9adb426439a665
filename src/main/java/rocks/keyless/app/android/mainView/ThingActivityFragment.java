/*
 * Shows the activity history of one hub device, or of the hub itself, as a paged list that loads
 * more as the user scrolls or pulls to refresh. onCreateView resolves the thing, and
 * setCurrentThing binds the list adapter to that thing's DeviceActivities and starts the first
 * fetch. Each GetActivityTask appends a page and records the next page token, which getActivities
 * sends with the next request. The date-stepping graph path (current_date, arrows, swipes,
 * GetGraphAsyncTsk) is gated by doesShowGraph. The isActivityFetching flag is shared between the
 * list and graph tasks to decide who shows and hides the progress bar.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ActivityModel;
import rocks.keyless.app.android.model.GraphModel;
import rocks.keyless.app.android.model.response.DeviceActivityResponse;
import rocks.keyless.app.android.model.response.GraphResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceActivities;
import rocks.keyless.app.android.mqtt.iot.DeviceActivity;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.DimmableSwitch;
import rocks.keyless.app.android.mqtt.iot.GarageDoor;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Lock;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Switch;
import rocks.keyless.app.android.mqtt.iot.Thermostat;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.view.Adapter.ActivityAdapter;
import rocks.keyless.app.android.view.graph.GraphViewLock;
import rocks.keyless.app.android.view.graph.GraphViewThermostat;
import rocks.keyless.app.android.view.graph.ZoomView;

public class ThingActivityFragment extends BaseFragment implements View.OnClickListener, ZoomView.ZoomViewListener {
    /**
     * Owned by selectedThing; its page token, with "no_records" meaning no more pages, decides
     * whether getActivities fetches.
     */
    private DeviceActivities deviceActivities;
    /**
     * True only between GetActivityTask.onPreExecute and onPostExecute, so the graph task leaves
     * the progress bar alone while a list fetch runs.
     */
    private boolean isActivityFetching;

    ListView list;
    ActivityAdapter adapter;
    ProgressBar progress_bar;
    TextView txt_graph_date;
    private Thing selectedThing;
    NetworkRequests requests = new NetworkRequests();
    SwipeRefreshLayout swipeRefreshLayout;
    SharedPreferences sharedPreferences;
    String deviceId = null;
    TextView txt_device_name;
    AsyncTask asyncTask;

    GraphViewThermostat graphView;
    GraphViewLock graphViewLock;

    View graphRightArrow;
    GetGraphAsyncTsk graphAsyncTask;
    private static String SERVER_DATE_FORMAT = "dd/MM/yyyy";
    private static String DISPLAY_DATE_FORMAT = "dd-MMM-yyyy E";
    /**
     * Day shown by the graph views; reset to now on every refresh and moved one day at a time by
     * the arrows and swipes.
     */
    Calendar current_date;


    /**
     * The id travels under the "device_id" argument key, which onCreate reads back into deviceId.
     */
    public static ThingActivityFragment newInstance(String id) {
        Bundle args = new Bundle();
        args.putString("device_id", id);
        ThingActivityFragment fragment = new ThingActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without arguments deviceId stays null and the fragment shows the hub's own activities.
     */
    public static ThingActivityFragment newInstance() {
        return new ThingActivityFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
    }

    @Override
    public void sendAnalyticsData() {
        // Any failure, such as a missing controller, is logged and no analytics event is sent.
        try {
            String page = getClass().getName();

            // Each subtype is tested before its parent: DimmableSwitch comes before Switch so it
            // reports its own page name. An unmatched thing keeps the class name.
            if (selectedThing instanceof Hub) {
                page = "Hub";
            } else if (selectedThing instanceof Lock) {
                page = "Lock";
            } else if (selectedThing instanceof Security) {
                page = "Security";
            } else if (selectedThing instanceof Thermostat) {
                page = "Thermostat";
            } else if (selectedThing instanceof LightBulb) {
                page = "LightBulb";
            } else if (selectedThing instanceof DimmableSwitch) {
                page = "DimmableSwitch";
            } else if (selectedThing instanceof Switch) {
                page = "Switch";
            } else if (selectedThing instanceof GarageDoor) {
                page = "GarageDoor";
            }

            RentlyAnalytics.AnalyticData data = new RentlyAnalytics.AnalyticData(page, "Activity");
            Controller.getInstance().sendAnalyticsData(data);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lock_activity, container, false);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        txt_device_name = (TextView) rootView.findViewById(R.id.txt_device_name);
        list = (ListView) rootView.findViewById(R.id.list);
        progress_bar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        txt_graph_date = (TextView) rootView.findViewById(R.id.txt_graph_date);
        graphView = (GraphViewThermostat) rootView.findViewById(R.id.graphView);
        graphViewLock = (GraphViewLock) rootView.findViewById(R.id.graphViewLock);
        ((ZoomView) rootView.findViewById(R.id.zoomView)).setListener(this);

        // A null hub leaves the view empty with no thing selected; an id the hub doesn't know
        // yields null, which setCurrentThing ignores.
        try {
            if (Controller.getInstance().getHub() != null) {
                if (deviceId != null) {
                    setCurrentThing(Controller.getInstance().getHub().getDevice(deviceId));
                } else {
                    setCurrentThing(Controller.getInstance().getHub());
                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return rootView;
    }


    /**
     * A null thing is ignored and the previous selection stays. Otherwise the list is rebuilt from
     * scratch for the new thing and its first page is requested.
     */
    public void setCurrentThing(Thing thing) {
        if (thing != null) {
            txt_graph_date.setVisibility(View.GONE);
            selectedThing = thing;
            deviceActivities = selectedThing.getDeviceActivities();
            txt_device_name.setText(Utility.getThingName(getActivity(), selectedThing));
            if (adapter != null) {
                adapter = null;
            }
            adapter = new ActivityAdapter(getActivity(), deviceActivities.getActivityList());
            list.setAdapter(adapter);
            refreshActivityList();
        }
    }


    /**
     * Clearing the flag lets the graph task show the progress bar again, and current_date returns
     * to today before the new fetch.
     */
    private void refreshActivityList() {
        isActivityFetching = false;
        current_date = Calendar.getInstance();
        deviceActivities.removeAllActivities();
        adapter.notifyDataSetChanged();
        getActivities();
        if (graphRightArrow != null)
            graphRightArrow.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The fetch shows its own progress bar, so the swipe spinner is turned off at
                    // once.
                    swipeRefreshLayout.setRefreshing(false);
                    refreshActivityList();
                }
            });

            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!doesShowGraph() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Loads the next page once the last item is on screen. With 20 items, no
                        // header or footer and last visible position 19, 19 >= 19 triggers a
                        // fetch.
                        if (list.getLastVisiblePosition() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= (adapter.getCount() - 1)) {
                            getActivities();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Formats current_date in the hub's time zone; if anything fails, such as no hub being loaded,
     * an empty string is returned.
     */
    private String getDateString(String format) {
        String retDate = "";
        try {
            TimeZone timeZone = TimeZone.getTimeZone(Controller.getInstance().getHub().getTimeZone());

            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setTimeZone(timeZone);
            Date dateObj = current_date.getTime();
            retDate = dateFormat.format(dateObj);

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        return retDate;
    }

    public void getActivities() {
        if (doesShowGraph()) {
            getGraphDetails();
        } else {
            if (getActivity() != null) {
                // Without connectivity only a message is shown and paging state is untouched, so a
                // later scroll or refresh can retry.
                if (requests.checkNetworkConnectivity(getActivity())) {
                    if (!deviceActivities.getNextPage().equalsIgnoreCase("no_records")) {
                        try {
                            // Cancelling the running task keeps a single list request in flight,
                            // so two pages are not appended out of order.
                            if (asyncTask != null) {
                                asyncTask.cancel(true);
                                asyncTask = null;
                            }
                        } catch (Exception e) {
                            Utility.printStackTrace(e);
                        }

                        asyncTask = new GetActivityTask(getActivity(), selectedThing);
                        // The stored next page token is the task's only parameter.
                        AsyncTaskCompat.executeParallel(asyncTask, new String[]{deviceActivities.getNextPage()});
                    }
                } else {
                    Utility.showMessage("Please check network connection", getActivity());
                }
            }
        }
    }


    /******************
     * Graph  View
     *********************/

    void getGraphDetails() {
        // The Device cast relies on doesShowGraph, which only passes for Device instances.
        if (doesShowGraph()) {
            DeviceType deviceType = ((Device) selectedThing).getDeviceType();
            String CurrentDate = getDateString(SERVER_DATE_FORMAT);
            try {
                if (graphAsyncTask != null) {
                    graphAsyncTask.cancel(true);
                    graphAsyncTask = null;
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
            // Only thermostats and locks have graph data; other device types start no task and
            // leave the previous task cancelled.
            if (deviceType == DeviceType.THERMOSTAT || deviceType == DeviceType.LOCK) {
                graphAsyncTask = new GetGraphAsyncTsk();
                AsyncTaskCompat.executeParallel(graphAsyncTask, selectedThing.getId(), CurrentDate);
            }
        }

    }

    // The graph view is disabled: activities are always shown as a list.
    private boolean doesShowGraph() {
        if (selectedThing instanceof Device) {
            DeviceType deviceType = ((Device) selectedThing).getDeviceType();
            if (deviceType != DeviceType.THERMOSTAT && deviceType == DeviceType.LOCK) {
            }
        }
        return false;
    }


    private void getPreviousDayData() {
        // Stepping back from today makes a later day available, so the right arrow is shown before
        // the date moves.
        if (isCurrentDate() && graphRightArrow != null) {
            graphRightArrow.setVisibility(View.VISIBLE);
        }

        current_date.add(Calendar.DATE, -1);
        getActivities();
    }

    private void getNextDayData() {
        current_date.add(Calendar.DATE, 1);
        getActivities();
        // The right arrow hides again once the date is back on today, since no future day can be
        // shown.
        if (graphRightArrow != null)
            graphRightArrow.setVisibility(isCurrentDate() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.graphRightArrow) {
            getNextDayData();
        } else if (v.getId() == R.id.graphLeftArrow) {
            getPreviousDayData();

        }
    }

    @Override
    public void onZoomStarted(float zoom, float zoomx, float zoomy) {

    }

    @Override
    public void onZooming(float zoom, float zoomx, float zoomy) {

    }

    @Override
    public void onSwipeLeft() {
        // Swiping left moves forward in time, which is refused on today's date.
        if (!isCurrentDate()) {
            getNextDayData();
        } else {
            Utility.showMessage("Can't show future data", getActivity());
        }
    }

    @Override
    public void onSwipeRight() {
        getPreviousDayData();
    }


    /**
     * Compares only day, month and two-digit year, so the time of day is ignored. It uses the
     * device's default time zone, not the hub's.
     */
    private boolean isCurrentDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        String date1 = dateFormat.format(cal.getTime());
        String date2 = dateFormat.format(current_date.getTime());
        boolean val = date1.equals(date2);
        return val;
    }

    /**
     * Fetches one day of graph data for params[0] as the device id and params[1] as the dd/MM/yyyy
     * date, then replaces the list with that day's activities.
     */
    private class GetGraphAsyncTsk extends AsyncTask<String, Void, GraphResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is left to the list task when one is running, so that task's onPostExecute
            // hides it.
            if (!progress_bar.isShown() && !isActivityFetching) {
                progress_bar.setVisibility(View.VISIBLE);
            }
            clearData();

        }

        private void clearData() {
            deviceActivities.removeAllActivities();
            adapter.notifyDataSetChanged();

            if (graphView != null)
                graphView.clear();

            if (graphViewLock != null) {
                graphViewLock.clear();
            }
        }

        @Override
        protected GraphResponse doInBackground(final String... params) {
            GraphModel myGraphModel = new GraphModel();
            GraphResponse myGraphResp = myGraphModel.getGraphData(params[0], params[1]);
            return myGraphResp;
        }

        @Override
        protected void onPostExecute(GraphResponse apiResponse) {
            super.onPostExecute(apiResponse);
            try {
                if (!isActivityFetching && progress_bar.isShown()) {
                    progress_bar.setVisibility(View.GONE);
                }
                // The date label is refreshed even when the request failed, so it always names the
                // day just requested.
                txt_graph_date.setText(getDateString(DISPLAY_DATE_FORMAT));
                txt_graph_date.setVisibility(View.VISIBLE);
                if (apiResponse.getStatus()) {

                    // A lock response feeds the lock graph; any other response is drawn as room
                    // temperature and setpoint on the thermostat graph.
                    if (apiResponse.isTypeLock()) {
                        if (graphViewLock != null) {
                            graphViewLock.addLock(apiResponse.getLockDataList());
                        }
                    } else {
                        if (graphView != null) {
                            graphView.clear();
                            graphView.addRoomTemperature(apiResponse.getTempList());
                            graphView.addSetpoint(apiResponse.getSetpointList());
                        }
                    }
                }

                // A null response throws here and is logged, leaving the list and graphs empty.
                deviceActivities.removeAllActivities();
                deviceActivities.addActivity(apiResponse.getActivityList());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Utility.printStackTrace(e);
            }
        }

    }

/******************
 *Activity View
 *********************/

    class GetActivityTask extends AsyncTask<String, Void, DeviceActivityResponse> {

        /**
         * Activity and thing are captured when the task is built, so a later setCurrentThing does
         * not change what this task fetches or where errors are shown.
         */
        private Activity activity;
        private Thing thing;

        GetActivityTask(Activity activity, Thing thing) {
            this.activity = activity;
            this.thing = thing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isActivityFetching = true;
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(DeviceActivityResponse response) {
            super.onPostExecute(response);
            swipeRefreshLayout.setRefreshing(false);
            progress_bar.setVisibility(View.GONE);
            // A null response comes from an exception in doInBackground; the bar is hidden and an
            // error message is shown.
            if (response != null) {
                if (response.getStatus()) {
                    onSuccess(response.getDeviceActivityList(), response.getPerPage(), response.getNextPage());
                } else {
                    onError(response.getMessage());
                }
            } else {
                onError("Unable to load activities");
            }
            // Reset last so onSuccess's follow-up getActivities starts its new task before the
            // flag drops; that task's own onPreExecute sets it again.
            isActivityFetching = false;
        }


        @Override
        protected DeviceActivityResponse doInBackground(String... params) {
            DeviceActivityResponse response = null;
            try {
                ActivityModel model = new ActivityModel();
                // The hub and a device use different requests; params[0] is the page token from
                // getActivities.
                if (thing instanceof Hub) {
                    response = model.getHubActivityDetails(thing.getId(), params[0]);
                } else {
                    response = model.getDeviceActivityDetails(thing.getId(), params[0]);
                }
            } catch (Exception e) {
                Utility.printStackTrace(e);

            }
            return response;
        }

        /**
         * Updates the paging state before appending, so the next getActivities call asks for the
         * page after this one.
         */
        private void onSuccess(List<DeviceActivity> tempMaps, String perPage, String nextPage) {
            deviceActivities.setPerPage(perPage);
            deviceActivities.setNextPage(nextPage);
            deviceActivities.addActivity(tempMaps);
            adapter.notifyDataSetChanged();

            // Keeps fetching until more than 30 items are loaded or pages run out, filling the
            // first screen without scrolling. A first page of 20 with a next page gives 20 <= 30
            // and fetches again; after 40 it stops.
            if (deviceActivities.getActivityCount() <= 30 && !nextPage.equals("no_records")) {
                getActivities();
            }
        }

        /**
         * Shown via the UI thread helper with the activity captured at construction.
         */
        void onError(String msg) {
            Utility.showMsgOnUiThread(activity, msg);
        }
    }
}
