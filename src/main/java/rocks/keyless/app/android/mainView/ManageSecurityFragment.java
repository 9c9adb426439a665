/*
 * Shows and changes the arm state of one security device, in one of two modes chosen by the
 * fragment arguments. With no scene device id it works on the live device taken from the shared
 * hub. It registers for UI updates, loads details through GetDeviceDetailsTask, and sends arm,
 * disarm and alarm requests to the server through SecuritySatusUpdate. With a scene device id it
 * edits a Security object for the hub's dummy scene instead. There the buttons only change the
 * target mode locally, and onBackPressed stores the device in the scene and sets the activity
 * result. Both modes redraw through displaySecurityData.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ManageSecurityModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Security;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;

public class ManageSecurityFragment extends BaseFragment implements OnBackPressedListner, UIUpdateListener
{
    /**
     * Read once from the Controller singleton in onCreateView and may be null; initView and the
     * live-device lookup both check it before use.
     */
    private Hub hub;
    /**
     * Server id of the live device, passed to updateSecurityDetails for every status request sent
     * from this screen.
     */
    String deviceId;
    TextView txt_device_name;
    ProgressBar progress_bar;
    ImageView img;
    Button img_refresh;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout btn_armed_in,btn_armed_out,btn_disarmed;
    RelativeLayout rel_reset;
    TextView txt_comment,txt_time;
    /**
     * Latest SecuritySatusUpdate, kept so networkEvent can cancel it before starting another.
     */
    AsyncTask asyncTask;
    NetworkRequests networkRequests=new NetworkRequests();

    /**
     * Latest details load, kept so getSecurityDetails can cancel it before starting a new one.
     */
    private GetDeviceDetailsTask getDeviceDetailsTask;

    ImageView imageViewTrigurred;
    LinearLayout linearLayoutArmDisarm;

    /**
     * Set only when editing a scene; null selects live-device mode in onCreateView, in every
     * button handler and in onBackPressed.
     */
    private String sceneDeviceId;
    private String sceneDeviceName;
    private String sceneDeviceOccupantSetting;
    /**
     * The device shown and edited. It is the hub's live device, the dummy scene's copy, or a new
     * Security built from the scene arguments. It stays null if the live lookup finds nothing.
     */
    Security securityDevice = null;
    SharedPreferences sharedPreferences;



    /**
     * Builds the live-device form: no scene keys are put in the bundle, so sceneDeviceId stays
     * null.
     */
    public static ManageSecurityFragment newInstance(String deviceId)  {

        Bundle args = new Bundle();
        args.putString("device_id",deviceId);
        ManageSecurityFragment fragment = new ManageSecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scene keys default to a null id and an empty name and occupant setting, so a bundle
        // without them gives live-device mode.
        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getString("device_id");
            sceneDeviceId = args.getString("scene_device_id", null);
            sceneDeviceName = args.getString("scene_device_name", "");
            sceneDeviceOccupantSetting = args.getString("scene_device_occupant_setting", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.manage_security, container, false);
        try
        {
            // initView reads both the preferences and the hub to decide whether the arm and disarm
            // row is shown, so both are loaded before it runs.
            sharedPreferences = RentlySharedPreference.getInstance(getActivity());
            hub = Controller.getInstance().getHub();

            initView(view);

            if(sceneDeviceId==null)
            {

                if (hub != null) {
                        // The cast needs the device under deviceId to be a Security, or it throws
                        // a ClassCastException that the catch below only logs. The listener lets
                        // onUpdateUI redraw when the device changes.
                        securityDevice = (Security) Controller.getInstance().getHub().getDevice(deviceId);
                    if (securityDevice != null) {
                        securityDevice.addUIUpdateListener(this);
                        txt_device_name.setText(Utility.getThingName(getActivity(), securityDevice));
                    }
                }
                // Runs even when no device was found; getSecurityDetails then does nothing.
                getSecurityDetails();
                swipeContainer.setEnabled(true);
            }
            else
            {
                // Scene mode never loads from the server, so pull-to-refresh is disabled.
                swipeContainer.setEnabled(false);

                // Reuses the device already held by the dummy scene, so earlier scene edits are
                // kept; otherwise builds one from the name and occupant setting passed in the
                // arguments.
                Device device = hub.getDummyScene().getDevice(sceneDeviceId);
                if (device == null) {
                    securityDevice = new Security(sceneDeviceId, sceneDeviceName);
                    securityDevice.setOccupantSetting(sceneDeviceOccupantSetting);
                }
                else {
                    securityDevice = (Security) device;
                }
            }

            // Both modes redraw once here; any exception above is only logged and the inflated
            // view is still returned.
            displaySecurityData();
        }
        catch(Exception e)
        {
            Utility.printStackTrace(e);
        }
        return view;
    }

    private void initView(View view)
    {
        try
        {
            btn_armed_in=(RelativeLayout)view.findViewById(R.id.btn_armed_in);
            btn_armed_out=(RelativeLayout)view.findViewById(R.id.btn_armed_out);
            btn_disarmed=(RelativeLayout)view.findViewById(R.id.btn_disarmed);
            img_refresh=(Button)view.findViewById(R.id.img_refresh);
            rel_reset=(RelativeLayout)view.findViewById(R.id.rel_reset);
            txt_comment=(TextView)view.findViewById(R.id.txt_comment);
            txt_time=(TextView)view.findViewById(R.id.txt_time);
            txt_device_name=(TextView)view.findViewById(R.id.txt_device_name);
            progress_bar=(ProgressBar)view.findViewById(R.id.progress_bar);
            swipeContainer=(SwipeRefreshLayout)view.findViewById(R.id.swipeContainer);
            img=(ImageView)view.findViewById(R.id.img);
            imageViewTrigurred=(ImageView)view.findViewById(R.id.imageViewTrigurred);
            linearLayoutArmDisarm=(LinearLayout)view.findViewById(R.id.lin_val);

            // Hides the arm and disarm controls for an agent when hub.isPrimaryResidentOccupied()
            // is true; a null hub leaves them visible.
            if(RentlySharedPreference.isAgent(sharedPreferences) && hub != null && hub.isPrimaryResidentOccupied())
            {
                linearLayoutArmDisarm.setVisibility(View.GONE);
            }else {
                linearLayoutArmDisarm.setVisibility(View.VISIBLE);
            }

            setListener();
        }
        catch(Exception e)
        {
            Utility.printStackTrace(e);
        }

    }

    private void setListener()
    {
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner is stopped at once because GetDeviceDetailsTask is handed
                // progress_bar to show progress instead.
                swipeContainer.setRefreshing(false);
                getSecurityDetails();
            }
        });


        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the parameter string from getAlarmTriggeredString(false) for this device,
                // in both live and scene mode.
                networkEvent(ManageSecurityModel.getAlarmTriggeredString(false));
            }
        });

        // Each button follows the same pattern: live mode sends a request string built by
        // ManageSecurityModel, while scene mode sets the target mode on the local object and
        // redraws without any network call.
        btn_armed_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sceneDeviceId==null)
                {
                    networkEvent(ManageSecurityModel.getStatusUpdateString("arm_out"));
                }
                else
                {
                    securityDevice.setTargetMode("arm_out");
                    displaySecurityData();
                }
            }
        });

        btn_armed_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sceneDeviceId==null)
                {
                    // While the alarm is triggered, the request string is built with
                    // getUpdateParam instead of the plain status update string.
                    if(securityDevice!=null && securityDevice.isAlarmTriggered())
                        networkEvent(ManageSecurityModel.getUpdateParam("arm_out", false));
                    else
                        networkEvent(ManageSecurityModel.getStatusUpdateString("arm_out"));
                }
                else
                {
                    securityDevice.setTargetMode("arm_out");
                    displaySecurityData();
                }
            }
        });

        btn_disarmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sceneDeviceId==null)
                {
                    networkEvent(ManageSecurityModel.getStatusUpdateString("disarm"));
                }
                else
                {
                    securityDevice.setTargetMode("disarm");
                    displaySecurityData();
                }
            }
        });
    }


    /**
     * Loads the current device's details in the background and redraws when the listener fires.
     * Does nothing while securityDevice is null. Called from onCreateView in live mode and from
     * pull-to-refresh.
     */
    public void getSecurityDetails()
    {
        try
        {
            if(securityDevice!=null)
            {

                if(getDeviceDetailsTask!=null)
                {
                    getDeviceDetailsTask.cancel(true);
                    getDeviceDetailsTask=null;
                }
                getDeviceDetailsTask=new GetDeviceDetailsTask(securityDevice,progress_bar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                    @Override
                    public void onReceivedDeviceDetails() {
                        displaySecurityData();
                    }
                });
                // executeParallel uses the thread-pool executor, so this load is not queued behind
                // tasks started with plain execute, such as SecuritySatusUpdate.
                AsyncTaskCompat.executeParallel(getDeviceDetailsTask);

            }
        }
        catch(Exception e)
        {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the device stops calling onUpdateUI on a destroyed fragment.
        if(securityDevice!=null)
            securityDevice.removeUIUpdateListener(this);
    }

    /**
     * Redraws name, status image, comment, time and the alarm views from securityDevice. A null
     * device makes isAlarmTriggered throw inside the try, and the exception is only logged.
     */
    public void displaySecurityData()
    {
        try
        {
            String deviceName = Utility.getThingName(getActivity(), securityDevice);
            txt_device_name.setText(deviceName);
            Utility.displaySecurityStatus(getActivity(),img,txt_comment,securityDevice,true);
            // A triggered alarm shows its trigger time, the warning icon and the reset row;
            // otherwise the last activity text is shown and both views are hidden.
            if(securityDevice.isAlarmTriggered())
            {
                txt_time.setText(Utility.getProperTime(securityDevice.getAlarmTriggeredAt(), 1));
                imageViewTrigurred.setVisibility(View.VISIBLE);
                rel_reset.setVisibility(View.VISIBLE);
            }
            else
            {
                txt_time.setText(securityDevice.getLastActivity());
                imageViewTrigurred.setVisibility(View.GONE);
                rel_reset.setVisibility(View.GONE);
            }
        }
        catch(Exception e)
        {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onUpdateUI(Thing thing,Intent intent)
    {
        // The redraw is posted to the UI thread whichever thread the update arrives on; when
        // getActivity() is null the fragment is detached and the update is dropped.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    displaySecurityData();
            }
            });
        }
    }

    /**
     * In scene mode, a device moved out of its default mode is added to the dummy scene and the
     * activity result is RESULT_OK; an untouched one gives RESULT_CANCELED. Live mode changes
     * nothing. Always returns false.
     */
    @Override
    public boolean onBackPressed()
    {
        if(sceneDeviceId!=null)
        {
            if(!securityDevice.isInDefaultMode())
            {
                hub.getDummyScene().addDevice(securityDevice);
                getActivity().setResult(Activity.RESULT_OK, null);
            }
            else
                getActivity().setResult(Activity.RESULT_CANCELED, null);
        }
        return false;
    }

    /**
     * Sends one parameter string for deviceId in the background. Without connectivity it shows a
     * message instead, and when detached it does nothing. A previous request still held in
     * asyncTask is cancelled first.
     */
    public void networkEvent(String param)
    {
        if(getActivity()!=null)
        {
            if(networkRequests.checkNetworkConnectivity(getActivity()))
            {
                if(asyncTask!=null)
                {
                    asyncTask.cancel(true);
                    asyncTask = null;
                }
                asyncTask= new SecuritySatusUpdate().execute(param);
            }
            else
            {
                if(getActivity()!=null)
                    Utility.showMessage("Please check internet connection",getActivity());
            }
        }
    }

    /**
     * Shows progress_bar while the update is posted and hides it when the response arrives.
     */
    private class SecuritySatusUpdate extends AsyncTask<String, Void, APIResponse>
    {
        Utility utility = new Utility();
        String type = null;

        @Override
        protected void onPostExecute(APIResponse aVoid)
        {
            super.onPostExecute(aVoid);
            progress_bar.setVisibility(View.GONE);
            // Only a failed status shows the server message; success shows nothing here and does
            // not redraw.
            if (!aVoid.getStatus())
            {
                Utility.showMsgOnUiThread(getActivity(), aVoid.getMessage());
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected APIResponse doInBackground(String... params)
        {
            ManageSecurityModel model = new ManageSecurityModel();
            // params[0] is the string given to execute in networkEvent; deviceId is read from the
            // fragment when the task runs.
            APIResponse securityUpdareResp = model.updateSecurityDetails(deviceId, params[0]);
            return securityUpdareResp;
        }
    }
}
