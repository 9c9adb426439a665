/*
 * Shows one light bulb device's mode, power level, colour and hold duration, and sends the user's
 * changes for it as background API calls. onCreate takes the device id from the arguments,
 * onCreateView binds the views and listeners, and onResume looks the bulb up on the controller's
 * hub, draws its cached state, subscribes to its change events and starts a details fetch. Each
 * kind of change (mode, power, colour, hold duration) has its own task field, and starting a new
 * one cancels the previous task of that kind. After a non-mode update returns, a countdown waits
 * and then redraws that part from the bulb's state; hub events redraw only the keys they name.
 */
package rocks.keyless.app.android.mainView;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.ColorPickerDialogFragment;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.LightBulbModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.LightBulb;
import rocks.keyless.app.android.mqtt.iot.Thing;
import rocks.keyless.app.android.mqtt.iot.UIUpdateListener;
import rocks.keyless.app.android.task.GetDeviceDetailsTask;

public class LightBulbFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,ColorPickerDialogFragment.ColorPickerDialogListener, UIUpdateListener {
    /**
     * Tags telling UpdateDeviceStatusTask which setting it sends, which progress bar it drives and
     * which part to redraw when it finishes.
     */
    public static int TYPE_MODE = 0;
    public static int TYPE_POWER = 1;
    public static int TYPE_HOLD_DURATION = 2;
    public static int TYPE_COLOR = 3;
    private static String TAG = "LightBulbFragment";
    /**
     * The countdown in startTimer takes milliseconds, so the shared duration constant is scaled
     * from seconds here.
     */
    long progressTiomeout = RoomTemperatureControl.PROGRESS_VISIBILITY_DURATION * 1000;
    Hub myHub;
    String deviceId;
    ProgressBar progressBar;
    ProgressBar progressBarMode;
    ProgressBar progressBarPower;
    ProgressBar progressBarColor;
    ProgressBar progressHoldDuration;
    TextView textViewName;
    TextView textViewPower;
    TextView textViewMode;
    TextView textViewHoldDuration;
    TextView textViewRed;
    TextView textViewGreen;
    TextView textViewBlue;
    SeekBar seekBarPower;
    ImageView imageViewColor;
    ImageView imageViewMode;
    TextView buttonOn;
    TextView buttonOff;
    RelativeLayout relativeLayoutColor;
    RelativeLayout relativeLayoutHoldDuration;
    LinearLayout linearLayoutOnOff;
    private LightBulb lightBulb;
    /**
     * Builds the JSON bodies for each setting and makes the API call inside every
     * UpdateDeviceStatusTask.
     */
    LightBulbModel lightbulbModel = new LightBulbModel();
    private Handler handler;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GetDeviceDetailsTask getDeviceDetailsTask;
    /**
     * One slot per setting, so a new change of one kind replaces only the pending task of that
     * same kind and leaves the others running.
     */
    private UpdateDeviceStatusTask powerUpdateTask;
    private UpdateDeviceStatusTask modeUpdateTask;
    private UpdateDeviceStatusTask colorUpdateTask;
    private UpdateDeviceStatusTask holddurationUpdateTask;
    /**
     * Power level as text, set while the seek bar moves and sent when the drag stops.
     */
    private String power;
    private ScrollView scrl_view;
    LinearLayout linApplySettings;

    public LightBulbFragment() {
    }

    /**
     * The id goes under "device_id" in the arguments bundle, the same key onCreate reads back, so
     * it is still there when the framework recreates the fragment.
     */
    public static LightBulbFragment newInstance(String device_id) {
        Bundle bundle = new Bundle();
        bundle.putString("device_id", device_id);

        LightBulbFragment fragment = new LightBulbFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceId stays null, and the hub lookup in onResume will not find a
        // device.
        if (getArguments() != null) {
            deviceId = getArguments().getString("device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_light_bulb, container, false);

        textViewName = (TextView) rootView.findViewById(R.id.textViewName);
        textViewPower = (TextView) rootView.findViewById(R.id.textViewPower);
        textViewMode = (TextView) rootView.findViewById(R.id.textViewMode);
        textViewHoldDuration = (TextView) rootView.findViewById(R.id.textViewHoldDuration);
        seekBarPower = (SeekBar) rootView.findViewById(R.id.seekBarPower);
        imageViewColor = (ImageView) rootView.findViewById(R.id.imageViewColor);
        imageViewMode = (ImageView) rootView.findViewById(R.id.imageViewMode);
        progressHoldDuration = (ProgressBar) rootView.findViewById(R.id.progressHoldDuration);
        progressBarColor = (ProgressBar) rootView.findViewById(R.id.progressBarColor);
        progressBarPower = (ProgressBar) rootView.findViewById(R.id.progressBarPower);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        scrl_view = (ScrollView) rootView.findViewById(R.id.scrl_view);

        textViewRed = (TextView) rootView.findViewById(R.id.textViewRed);
        textViewGreen = (TextView) rootView.findViewById(R.id.textViewGreen);
        textViewBlue = (TextView) rootView.findViewById(R.id.textViewBlue);
        linApplySettings = (LinearLayout)rootView.findViewById(R.id.lin_apply_settings);
        linearLayoutOnOff = (LinearLayout)rootView.findViewById(R.id.linearLayout3);



        handler = new Handler();

        relativeLayoutColor = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutColor);
        relativeLayoutHoldDuration = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutHoldDuration);

        relativeLayoutColor.setOnClickListener(this);
        relativeLayoutHoldDuration.setOnClickListener(this);
        seekBarPower.setOnClickListener(this);
        seekBarPower.setOnSeekBarChangeListener(seekBarChangeListener);

        buttonOn = (TextView) rootView.findViewById(R.id.buttonOn);
        buttonOff = (TextView) rootView.findViewById(R.id.buttonOff);

        buttonOn.setOnClickListener(this);

        buttonOff.setOnClickListener(this);


        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The hub is read once here only to decide which controls this user may use; onResume
        // reads it again for the bulb itself.
        myHub = Controller.getInstance().getHub();

        // For an agent, while the hub reports the primary resident as occupied, the apply-settings
        // section is disabled and the on/off row is hidden, so mode changes cannot be sent.
        if(RentlySharedPreference.isAgent(RentlySharedPreference.getInstance(getActivity())) && myHub.isPrimaryResidentOccupied()){
            linApplySettings.setEnabled(false);
            linearLayoutOnOff.setVisibility(View.GONE);
        }else{
            linApplySettings.setEnabled(true);
            linearLayoutOnOff.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (Controller.getInstance().getHub() != null) {
                // The bulb is looked up again on every resume, so the fragment always works on the
                // hub's current device object.
                lightBulb = (LightBulb) Controller.getInstance().getHub().getDevice(deviceId);
                textViewName.setText(Utility.getThingName(getActivity(), lightBulb));
                // Draws the cached state straight away, before the details fetch below returns
                // fresh values.
                displayData();
                if (lightBulb != null) {
                    // Paired with the removal in onPause, so hub events reach this fragment only
                    // while it is visible.
                    lightBulb.addUIUpdateListener(this);
                    getLightBulbDetails();
                }
            }

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lightBulb != null)
            lightBulb.removeUIUpdateListener(this);
    }

    /**
     * Redraws all four parts from the bulb's current values; an exception in any part skips the
     * parts after it.
     */
    public void displayData() {
        try {
            displayMode();
            displayColor();
            displayHoldDuration(lightBulb.getHoldDuration());
            displayPower();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void displayMode() {
        try {
            // Each display method posts its work to the UI thread, so it can be called from hub
            // callbacks and timers on any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String mode = lightBulb.getTargetMode();
                    // The mode is matched ignoring case; only "on" shows the apply-settings
                    // section, while "off", "error", any other value and null all hide it.
                    if (mode != null) {
                        if (mode.equalsIgnoreCase("on")) {
                            imageViewMode.setImageResource(R.drawable.light_on_large);
                            textViewMode.setText("On");
                            linApplySettings.setVisibility(View.VISIBLE);
                        } else if (mode.equalsIgnoreCase("off")) {
                            imageViewMode.setImageResource(R.drawable.light_off_large);
                            textViewMode.setText("Off");
                            linApplySettings.setVisibility(View.GONE);
                        } else if (mode.equalsIgnoreCase("error")) {
                            imageViewMode.setImageResource(R.drawable.error);
                            textViewMode.setText("Error");
                            linApplySettings.setVisibility(View.GONE);
                        } else {
                            imageViewMode.setImageResource(R.drawable.error);
                            textViewMode.setText("Unknown");
                            linApplySettings.setVisibility(View.GONE);
                        }
                    } else {
                        imageViewMode.setImageResource(R.drawable.error);
                        textViewMode.setText("Unknown");
                        linApplySettings.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void displayColor() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A colour value of -1 means the bulb has no colour, so the colour row is
                    // hidden rather than drawn.
                    if (lightBulb != null && lightBulb.getColorValue() != -1) {
                        relativeLayoutColor.setVisibility(View.VISIBLE);
                        imageViewColor.setBackgroundColor(Color.rgb(lightBulb.getRed(), lightBulb.getGreen(), lightBulb.getBlue()));
                        textViewRed.setText(String.format(Locale.ENGLISH, "%d", lightBulb.getRed()));
                        textViewGreen.setText(String.format(Locale.ENGLISH, "%d", lightBulb.getGreen()));
                        textViewBlue.setText(String.format(Locale.ENGLISH, "%d", lightBulb.getBlue()));
                        progressBarColor.setVisibility(View.GONE);
                    } else {
                        relativeLayoutColor.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Takes the duration as a parameter so the dialog can show the picked value at once, before
     * the device confirms it.
     */
    public void displayHoldDuration(final int holdDuration) {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String text;
                            // Durations under 60 are shown as minutes, and anything else as whole
                            // hours by integer division, so 45 gives "45 Minutes" and 90 gives "1
                            // Hour".
                            if (holdDuration < 60)
                                text = holdDuration + " Minutes";
                            else
                                text = (holdDuration / 60) + " Hour";
                            textViewHoldDuration.setText(text);
                            progressHoldDuration.setVisibility(View.GONE);
                        } catch (Exception e) {
                            Utility.printStackTrace(e);
                        }
                    }
                });
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void displayPower() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bulb's value is used both as the seek bar position and as the percentage
                    // label.
                    seekBarPower.setProgress(lightBulb.getValue());
                    textViewPower.setText(lightBulb.getValue() + "%");
                    progressBarPower.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onUpdateUI(Thing thing, Intent intent) {
        try {
            if (getActivity() != null && intent != null) {
                // The event names the keys that changed under "changed_keys"; only those parts are
                // redrawn, and an event without that list redraws nothing.
                ArrayList<String> changedKeys = intent.getStringArrayListExtra("changed_keys");
                if (changedKeys != null) {
                    if (changedKeys.contains("mode")) {
                        displayMode();
                    }
                    if (changedKeys.contains("power")) {
                        displayPower();
                    }
                    if (changedKeys.contains("hold_duration")) {
                        displayHoldDuration(lightBulb.getHoldDuration());
                    }
                    if (changedKeys.contains("color_value")) {
                        displayColor();
                    }

                }
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    public void updateMode(String mode) {
        try {
            // Cancelling the pending mode task stops its onPostExecute from running, so only the
            // latest mode request hides the progress bar.
            if (modeUpdateTask != null) {
                LogCat.i(TAG, "Cancelling previuos mode update task");
                modeUpdateTask.cancel(true);
                modeUpdateTask = null;
            }

            modeUpdateTask = new UpdateDeviceStatusTask(progressBarMode, TYPE_MODE);
            // Runs on the parallel executor so a mode change is not queued behind a running power,
            // colour or details task.
            AsyncTaskCompat.executeParallel(modeUpdateTask, deviceId, lightbulbModel.getModeJson(mode));
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonOn) {
            updateMode("on");
        } else if (v.getId() == R.id.buttonOff) {
            updateMode("off");
        } else if (v.getId() == R.id.relativeLayoutColor) {
            // The current bulb colour is not passed to the picker; the selection comes back
            // through onColorSelected.
            ColorPickerDialogFragment.newInstance(11, Color.BLUE, this).show(getFragmentManager(), "Color Picker Dialog");
        } else if (v.getId() == R.id.relativeLayoutHoldDuration) {
            // The dialog opens at the bulb's current hold duration, and the value picked in it is
            // shown and then sent.
            HoldDurationDialogFragment.newInstance(lightBulb.getHoldDuration(), new HoldDurationDialogFragment.HoldDurationListener() {
                @Override
                public void onHoldDurationSet(int value) {
                    // Shows the picked value at once; when the update returns and its countdown
                    // ends, the label is redrawn from the bulb's own hold duration.
                    displayHoldDuration(value);

                    if (holddurationUpdateTask != null) {
                        LogCat.i(TAG, "Cancelling previuos hold duration update task");
                        holddurationUpdateTask.cancel(true);
                        holddurationUpdateTask = null;
                    }

                    holddurationUpdateTask = new UpdateDeviceStatusTask(progressHoldDuration, TYPE_HOLD_DURATION);
                    AsyncTaskCompat.executeParallel(holddurationUpdateTask, deviceId, lightbulbModel.getHoldDurationJson(value));
                }
            }).show(getFragmentManager(), "Hold Duration Fragment");
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        try {
            // The preview and the RGB labels take the picked colour straight away; displayColor
            // later draws whatever the bulb reports.
            imageViewColor.setBackgroundColor(color);

            textViewRed.setText(String.format(Locale.ENGLISH, "%d", Color.red(color)));
            textViewGreen.setText(String.format(Locale.ENGLISH, "%d", Color.green(color)));
            textViewBlue.setText(String.format(Locale.ENGLISH, "%d", Color.blue(color)));

            // Only one colour update is pending at a time, so the last colour picked is the one
            // whose result is shown.
            if (colorUpdateTask != null) {
                LogCat.i(TAG, "Cancelling previuos mode update task");
                colorUpdateTask.cancel(true);
                colorUpdateTask = null;
            }

            colorUpdateTask = new UpdateDeviceStatusTask(progressBarColor, TYPE_COLOR);
            AsyncTaskCompat.executeParallel(colorUpdateTask, deviceId, lightbulbModel.getColorJson(color));
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Cancels a fetch still in progress, then starts a new one that redraws everything when the
     * details arrive.
     */
    public void getLightBulbDetails() {
        try {
            if (getDeviceDetailsTask != null) {
                getDeviceDetailsTask.cancel(true);
                getDeviceDetailsTask = null;
            }

            getDeviceDetailsTask = new GetDeviceDetailsTask(lightBulb, progressBar, new GetDeviceDetailsTask.DeviceDetailsListener() {
                @Override
                public void onReceivedDeviceDetails() {
                    displayData();
                }
            });
            AsyncTaskCompat.executeParallel(getDeviceDetailsTask);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the details task shows its own progress bar
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        getLightBulbDetails();
    }

    /**
     * Dragging updates only the label and the power field; the request goes out once, when the
     * finger lifts.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // The power value sent to the device is kept within 1..99
            if (progress < 1) {
                power = "1";
                progress = 1;
            } else if (progress > 99) {
                power = "99";
                progress = 100;
            } else
                power = "" + progress;
            textViewPower.setText(String.format(Locale.ENGLISH, "%d%%", progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A drag that ends while an earlier power request is running cancels that request, so
            // only the final position is sent.
            if (powerUpdateTask != null) {
                LogCat.i(TAG, "Cancelling previuos power update task");
                powerUpdateTask.cancel(true);
                powerUpdateTask = null;
            }

            // Uses the last value set by onProgressChanged, so the bar must have moved before the
            // first release for a level to be sent.
            powerUpdateTask = new UpdateDeviceStatusTask(progressBarPower, TYPE_POWER);
            AsyncTaskCompat.executeParallel(powerUpdateTask, deviceId, lightbulbModel.getPowerJson(power));
        }
    };


    /**
     * Sends one setting in the background; the parameters are the device id followed by the JSON
     * body from the model.
     */
    private class UpdateDeviceStatusTask extends AsyncTask<String, Void, APIResponse> {
        ProgressBar myProgressBar;
        int updateType;

        UpdateDeviceStatusTask(ProgressBar pg, int updateType) {
            myProgressBar = pg;
            this.updateType = updateType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Mode updates show the screen's main progress bar; the other kinds show the bar
            // passed to the constructor.
            if (updateType == TYPE_MODE)
                progressBar.setVisibility(View.VISIBLE);
            else {
                myProgressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs off the UI thread; params[0] is the device id and params[1] the JSON body.
         */
        @Override
        protected APIResponse doInBackground(String... params) {
            return lightbulbModel.callApi(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            // The response is not read here: a mode update hides its bar at once, and the other
            // kinds wait for the timer before redrawing.
            if (updateType == TYPE_MODE)
                progressBar.setVisibility(View.GONE);
            else {
                startTimer();
            }
        }

        void startTimer() {
            // Counts down progressTiomeout with one-second ticks that do nothing; only onFinish
            // acts, so the bar stays visible for the whole period after the reply.
            new CountDownTimer(progressTiomeout, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        // Hides this update's own bar, which stays visible from onPreExecute until
                        // here.
                        if (updateType != TYPE_MODE)
                            myProgressBar.setVisibility(View.GONE);

                        // Redraws the changed part from the bulb's state at the end of the
                        // countdown, so by then the screen shows what the device reported; an
                        // unknown type redraws everything.
                        if (updateType == TYPE_MODE)
                            displayMode();
                        else if (updateType == TYPE_POWER)
                            displayPower();
                        else if (updateType == TYPE_COLOR)
                            displayColor();
                        else if (updateType == TYPE_HOLD_DURATION)
                            displayHoldDuration(lightBulb.getHoldDuration());
                        else
                            displayData();


                    } catch (Exception e) {
                        Utility.printStackTrace(e);
                    }
                }
            }.start();
        }
    }

}
