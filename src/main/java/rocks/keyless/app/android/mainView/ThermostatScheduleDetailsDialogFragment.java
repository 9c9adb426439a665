/*
 * Shows a no-title dialog for editing one schedule entry: a 12-hour time plus heat and cool
 * setpoints. onCreate parses the time text from the arguments into hour, minute and am/pm fields.
 * onCreateView loads these into three pickers and shows the setpoints as text. Picker listeners
 * keep the fields current. The arrow images step each setpoint by one within 50 to 100, once per
 * tap or repeatedly while held, through a Timer that calls the step methods by name. OK formats
 * the chosen time as "hh:mm a" and passes it with both setpoints to the listener.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.Utility;

public class ThermostatScheduleDetailsDialogFragment extends BaseDialogFragment implements View.OnClickListener, View.OnLongClickListener {

    private NumberPicker numberPicker2, numberPicker3, numberPicker4;
    private ImageView imageViewHeatUp, imageViewHeatDown, imageViewCoolUp, imageViewCoolDown;
    private TextView textViewHeat, textViewCool, textViewOk, textViewCancel;
    /**
     * The "am" and "pm" labels; the am/pm picker's index 0 or 1 selects from this array.
     */
    private String[] array;
    /**
     * Created in onCreateView on the UI thread, so step methods run on the Timer thread can post
     * text updates back to it.
     */
    private Handler handler;
    private int heatValue, coolValue;
    private ThermostatScheduleDetailsListener listener;

    /**
     * time keeps the raw argument text; hh (1 to 12), mm and am hold the current choice, are
     * changed by the picker listeners, and are read by OK.
     */
    String time;
    String am;
    private int hh, mm;

    public static ThermostatScheduleDetailsDialogFragment newInstance(String time, int heat, int cool) {
        // Builds the dialog without a listener; setListener can supply one later.
        return newInstance(time, heat, cool, null);
    }
    public static ThermostatScheduleDetailsDialogFragment newInstance(String time, int heat, int cool, ThermostatScheduleDetailsListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("time", time);
        bundle.putInt("heat", heat);
        bundle.putInt("cool", cool);
        ThermostatScheduleDetailsDialogFragment fragment = new ThermostatScheduleDetailsDialogFragment();
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(ThermostatScheduleDetailsListener listener) {
        this.listener = listener;
    }

    public ThermostatScheduleDetailsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.DialogTheme);
        if (getArguments() != null) {
            time = getArguments().getString("time");
            heatValue = getArguments().getInt("heat");
            coolValue = getArguments().getInt("cool");

            // The time must hold hour:minute and a marker separated by whitespace. For example,
            // "7:05 p.m." splits into "7:05" and "p.m.", giving hh 7, mm 5 and am "pm". Text
            // without a space or colon throws here.
            String[] time_arr = time.split("\\s+");
            String[] tim = time_arr[0].split(":");
            String m = time_arr[1];
            // Dots are dropped so "a.m." and "am" compare the same in onCreateView and onClick.
            m = m.replace(".","");
            am=m;

            hh=Integer.valueOf(tim[0]);
            mm=Integer.valueOf(tim[1]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thermostat_schedule_details, container, false);
        numberPicker2 = (NumberPicker) rootView.findViewById(R.id.numberPicker2);
        numberPicker3 = (NumberPicker) rootView.findViewById(R.id.numberPicker3);
        numberPicker4 = (NumberPicker) rootView.findViewById(R.id.numberPicker4);

        imageViewHeatUp = (ImageView)rootView.findViewById(R.id.imageViewHeatUp);
        imageViewHeatDown = (ImageView)rootView.findViewById(R.id.imageViewHeatDown);
        imageViewCoolUp = (ImageView)rootView.findViewById(R.id.imageViewCoolUp);
        imageViewCoolDown = (ImageView)rootView.findViewById(R.id.imageViewCoolDown);

        textViewHeat = (TextView)rootView.findViewById(R.id.textViewHeat);
        textViewCool = (TextView)rootView.findViewById(R.id.textViewCool);

        textViewOk = (TextView)rootView.findViewById(R.id.textViewOk);
        textViewCancel = (TextView)rootView.findViewById(R.id.textViewCancel);

        handler = new Handler();

        numberPicker2.setMinValue(1); numberPicker3.setMinValue(0);
        numberPicker2.setMaxValue(12); numberPicker3.setMaxValue(59);
        array = new String[]{"am", "pm"};
        numberPicker4.setMinValue(0);
        numberPicker4.setMaxValue(1);
        numberPicker4.setDisplayedValues(array);
        numberPicker2.setValue(hh);
        numberPicker3.setValue(mm);
        // Any marker other than am, ignoring case, selects pm.
        if(am.equalsIgnoreCase("am")){
            numberPicker4.setValue(0);
        }
        else{
            numberPicker4.setValue(1);
        }

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        textViewHeat.setText(String.format(Locale.ENGLISH, "%d", heatValue));
        textViewCool.setText(String.format(Locale.ENGLISH, "%d", coolValue));

        imageViewHeatUp.setOnClickListener(this);
        imageViewHeatDown.setOnClickListener(this);
        imageViewCoolUp.setOnClickListener(this);
        imageViewCoolDown.setOnClickListener(this);

        // A long press starts the repeat timer. Because onLongClick returns true, the tap handler
        // does not also fire on release.
        imageViewHeatUp.setLongClickable(true);
        imageViewHeatDown.setLongClickable(true);
        imageViewCoolUp.setLongClickable(true);
        imageViewCoolDown.setLongClickable(true);

        imageViewHeatUp.setOnLongClickListener(this);
        imageViewHeatDown.setOnLongClickListener(this);
        imageViewCoolUp.setOnLongClickListener(this);
        imageViewCoolDown.setOnLongClickListener(this);

        numberPicker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hh=newVal;
            }
        });
        numberPicker3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mm=newVal;
            }
        });
        numberPicker4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                am=array[newVal];
            }
        });
        textViewOk.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        return rootView;
    }

    /**
     * The four step methods share one pattern. Each changes its value by one inside 50 to 100,
     * posts the text refresh to the UI thread, and returns whether the value changed; a false
     * return stops a held-button timer at the limit. onLongClick looks them up by string name, so
     * renaming one breaks its long press.
     */
    private boolean setHeatUp(){
        boolean ret = false;
        if(heatValue < 100){
            heatValue = heatValue + 1;
            ret = true;
        }
        // Posted because a long press calls this from the Timer thread, which must not touch
        // views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewHeat.setText(String.format(Locale.ENGLISH, "%d", heatValue));
            }
        });

        return ret;
    }
    private boolean setHeatDown(){
        boolean ret = false;
        // At the lower bound of 50 nothing changes, and the false return ends any repeat.
        if(heatValue > 50){
            heatValue = heatValue - 1;
            ret = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewHeat.setText(String.format(Locale.ENGLISH, "%d", heatValue));
            }
        });
        return ret;
    }
    private boolean setCoolUp(){
        boolean ret = false;
        if(coolValue < 100){
            coolValue = coolValue + 1;
            ret = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewCool.setText(String.format(Locale.ENGLISH, "%d", coolValue));
            }
        });
        return ret;
    }
    private boolean setCoolDown(){
        boolean ret = false;
        if(coolValue > 50){
            coolValue = coolValue - 1;
            ret = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                textViewCool.setText(String.format(Locale.ENGLISH, "%d", coolValue));
            }
        });
        return ret;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imageViewHeatUp){
            setHeatUp();
        } else if(v.getId() == R.id.imageViewHeatDown){
            setHeatDown();
        } else if(v.getId() == R.id.imageViewCoolUp){
            setCoolUp();
        } else if(v.getId() == R.id.imageViewCoolDown){
            setCoolDown();
        } else if(v.getId() == R.id.textViewOk) {
            // The dialog closes first; the fields stay readable for the callback below.
            getDialog().dismiss();
            if(listener!=null) {
                Calendar time = Calendar.getInstance();
                int h = hh;
                int m = mm;
                // Converts 12-hour to 24-hour time. 7 pm becomes 19, 12 pm stays 12, 9 am stays 9,
                // and 12 am becomes 24, which the lenient Calendar rolls to hour 0 of the next
                // day, so it still prints as 12 AM.
                if(am.equalsIgnoreCase("pm")){
                    if (h != 12){
                        h = h + 12;
                    }
                }
                else{
                    if(h == 12){
                        h = 24;
                    }
                }
                // Only the time of day matters; the date fields are set to 0 and never formatted.
                // For example, hour 19 and minute 5 give "07:05 PM" in an English locale.
                time.set(0, 0, 0, h, m, 0);
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                String timeString = format.format(time.getTime());
                listener.onScheduleSet(timeString, heatValue, coolValue);
            }
        } else if(v.getId() == R.id.textViewCancel) {
            getDialog().dismiss();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true only for the four arrows, so only their long presses are consumed.
        boolean ret = true;
        if(v.getId() == R.id.imageViewHeatUp){
            startTimer(imageViewHeatUp,"setHeatUp");
        } else if(v.getId() == R.id.imageViewHeatDown){
            startTimer(imageViewHeatDown,"setHeatDown");
        } else if(v.getId() == R.id.imageViewCoolUp){
            startTimer(imageViewCoolUp,"setCoolUp");
        } else if(v.getId() == R.id.imageViewCoolDown){
            startTimer(imageViewCoolDown,"setCoolDown");
        } else{
            ret = false;
        }
        return ret;
    }

    // Repeats the named step method while the view stays pressed, stopping once it reports no change.
    public void startTimer(final ImageView view, String methodName){
        try {
            // setAccessible is needed because the step methods are private. A name that does not
            // match is caught below and only logged.
            final Method method = ThermostatScheduleDetailsDialogFragment.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            // Each long press makes its own Timer thread, which runs until one of the cancel calls
            // below.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Checked on every tick, so releasing the button cancels the timer.
                    if(view.isPressed()) {
                        try {
                            // The Boolean result is unboxed. For example, heat held at 98 steps to
                            // 99 and then 100, and the next call returns false, stopping the
                            // timer.
                            boolean abc = (boolean) method.invoke(ThermostatScheduleDetailsDialogFragment.this);
                            if(!abc){
                                timer.cancel();
                            }
                        } catch (Exception e) {
                            Utility.printStackTrace(e);
                            timer.cancel();
                        }
                    } else {
                        timer.cancel();
                    }
                }
            };
            // The first step comes after 100 ms, then one every 200 ms while held.
            timer.schedule(task, 100,200);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    /**
     * Receives the time as "hh:mm a" text together with both setpoints.
     */
    public interface ThermostatScheduleDetailsListener {
        void onScheduleSet(String time, int heat, int cool);
    }
}
