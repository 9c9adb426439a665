/*
 * Lists the hub's lock codes (schedules) with a header of used versus allowed codes, and opens
 * LockScheduleDetailsActivity to add or edit one. Loading runs through GetLockSchedulesTask, which
 * is given the hub, the progress bar and this fragment, and reports back through onGetLockSchedule
 * to refresh the adapter and header. Reloads come from a swipe, from device updates of the hub's
 * first lock (forced, posted to the main thread), and, while resumed, from a local broadcast sent
 * under LockScheduleDetailsActivity's class name. The hub and code limit are read in onCreate,
 * while the adapter, header view and handler only exist after onCreateView, so the header and list
 * methods depend on the view having been built.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceType;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Schedule;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetLockSchedulesTask;
import rocks.keyless.app.android.view.Adapter.LockAdapter;

public class LockScheduleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, UIUpdateListener, GetLockSchedulesTask.LockScheduleListener, LockAdapter.LockCodeListener {
    LockAdapter baseAdapter;
    TextView txt_device_name;
    ProgressBar progress_bar;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView textViewHeader;
    SharedPreferences sharedPreferences;
    ListView listViewLockCode;
    FloatingActionButton fab;
    NetworkRequests networkRequests;
    String deviceId;
    Handler handler;
    Hub hub;
    private Device firstLockDevice;
    private GetLockSchedulesTask getLockSchedulesTask;
    /**
     * Upper limit of lock codes read from the hub; it stays 0 when there is no hub, and
     * setHeaderText compares the schedule count against it.
     */
    private int maxAllowedLockCode;

    /**
     * Stores the id under "device_id", the key onCreate reads back.
     */
    public static LockScheduleFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("device_id", deviceId);
        LockScheduleFragment fragment = new LockScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
        // The hub is read once here; when it is null no listener is added, the limit stays 0 and
        // the header and add button are never updated.
        hub = Controller.getInstance().getHub();

        maxAllowedLockCode = 0;
        if (hub != null) {
            // Uses the first lock the hub lists; with no lock listed no listener is registered. The
            // listener stays registered from here until onDestroy, so updates can arrive before
            // the view exists.
            ArrayList<Device> locks = hub.getAllDevices(DeviceType.LOCK);
            if (!locks.isEmpty()) {
                firstLockDevice = locks.get(0);
                firstLockDevice.addUIUpdateListener(this);
            }

            maxAllowedLockCode=hub.getAllowedLockCode();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstLockDevice != null) {
            firstLockDevice.removeUIUpdateListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_lock_schedule, container, false);
        sharedPreferences = RentlySharedPreference.getInstance(getActivity());
        setHasOptionsMenu(true);
        txt_device_name = (TextView) view.findViewById(R.id.txt_device_name);
        progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        listViewLockCode=(ListView)view.findViewById(R.id.listViewLockCode);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        networkRequests = new NetworkRequests();
        handler = new Handler();

        try {
            // The adapter gets this fragment as its LockCodeListener, so editing a code from a row
            // ends in onEditLockCode; the header is added before setAdapter, as older ListView
            // versions require. onRefresh starts the first load, and any exception is only logged
            // so the view is still returned.
            baseAdapter = new LockAdapter(getActivity(), hub,this);
            addHeaderView(listViewLockCode);
            listViewLockCode.setAdapter(baseAdapter);
            listViewLockCode.setOnItemClickListener(this);
            onRefresh();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderText();
        txt_device_name.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registered only between onResume and onPause, so schedule changes made in the details
        // screen refresh the list once this fragment is back in front.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(lockScheduleUpdateReceiver,
                new IntentFilter(LockScheduleDetailsActivity.class.getName()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(lockScheduleUpdateReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // The add button opens the details screen in "new" mode, and only when a hub is present.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hub!=null) {

                    Intent intent = new Intent(getActivity(),LockScheduleDetailsActivity.class);
                    intent.putExtra("type","new");
                    startActivity(intent);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        // Loads only if the hub holds no schedules yet; getLockSchedule first passes the previous
        // task to Utility.cancelAsyncTask before starting another.
        showLockData(false);

    }

    /**
     * The header is the list's position 0, a bold centred grey row that stays empty until
     * setHeaderText fills it.
     */
    public void addHeaderView(ListView listView )
    {
        textViewHeader=new TextView(getActivity());
        textViewHeader.setBackgroundResource(R.color.Grey_300);
        textViewHeader.setText("");
        textViewHeader.setPadding(20,20,20,20);
        textViewHeader.setTextSize(17);
        textViewHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.Black));
        textViewHeader.setTypeface(textViewHeader.getTypeface(), Typeface.BOLD);
        textViewHeader.setGravity(Gravity.CENTER);
        listView.addHeaderView(textViewHeader);
    }

    /**
     * Example: 3 schedules with a limit of 5 give "3 Out of 5 Lock Codes Used" and a visible add
     * button; at 5 of 5 the button is hidden. Only exact equality hides it.
     */
    public void setHeaderText()
    {
        if(hub!=null) {
            int count = hub.getLockScheduleCount();
            String headerText = count + " " + "Out of" + " " + maxAllowedLockCode + " "+"Lock Codes Used";
            textViewHeader.setText(headerText);
            if(count==maxAllowedLockCode)
            {
                fab.setVisibility(View.GONE);
            }
            else
            {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With bForceUpdate false a load starts only when the hub has no schedules; with true it
     * always reloads. Nothing happens without a hub.
     */
    public void showLockData(boolean bForceUpdate) {
        try {
            if (hub != null && (hub.getLockScheduleCount() == 0 || bForceUpdate))
                getLockSchedule();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Without a network connection a message is shown and no new task starts; the previous task
     * has already been handed off for cancelling. executeParallel runs the task on the thread pool
     * instead of the serial executor.
     */
    public void getLockSchedule() {
        Utility.cancelAsyncTask(getLockSchedulesTask);
        if (NetworkUtility.isNetworkAvailable(getActivity())) {

            getLockSchedulesTask = new GetLockSchedulesTask(hub,progress_bar, this);
            AsyncTaskCompat.executeParallel(getLockSchedulesTask);
        } else
            Utility.showMessage("Please check internet connection", getActivity());
    }


    private BroadcastReceiver lockScheduleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is null until onCreateView has run, so broadcasts arriving before that
            // are ignored.
            if (baseAdapter != null) {
                setHeaderText();
                baseAdapter.refreshList();
            }
        }
    };

    /**
     * Only the "LockScheduleChanged" and "LockCodeSetRetry" actions trigger a forced reload,
     * posted to the handler created on the main thread in onCreateView; before that the handler is
     * null and updates are dropped.
     */
    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && (action.equals("LockScheduleChanged") || action.equals("LockCodeSetRetry")) && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLockData(true);
                    }
                });
            }
        }
    }

    /**
     * Opens the details screen in "update" mode with the schedule's id.
     */
    @Override
    public void onEditLockCode(Schedule schedule) {
        Intent intent = new Intent(getActivity(),LockScheduleDetailsActivity.class);
        intent.putExtra("id",schedule.getId());
        intent.putExtra("type","update");
        startActivity(intent);
    }

    /**
     * The list refreshes only while the fragment is attached and the adapter exists; the header is
     * updated in every case.
     */
    @Override
    public void onGetLockSchedule() {
        if (getActivity() != null && baseAdapter != null) {
            baseAdapter.refreshList();
        }
        setHeaderText();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try{
            // Position 0 is the header view, so row n maps to adapter item n - 1; exceptions here
            // are only logged.
            Schedule s=baseAdapter.getItem(position-1);
            onEditLockCode(s);
        }
        catch(Exception e){Utility.printStackTrace(e);}
    }

    /**
     * The swipe spinner is stopped at once, since load progress is shown by the progress bar
     * handed to the task; the list is cleared before the reload starts.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        if (baseAdapter != null)
            baseAdapter.clear();
        getLockSchedule();
    }
}
