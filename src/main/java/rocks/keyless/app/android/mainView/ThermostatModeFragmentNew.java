/*
 * Shows a no-title dialog for choosing a thermostat mode and its setpoints, then reports the
 * choice to a callback. A factory packs the mode and temperatures into the fragment arguments, and
 * onCreate reads them back into fields. onCreateView builds the three pickers and applies the
 * starting mode. setTemperatureMode moves the mode picker and shows or hides the heat and cool
 * pickers filled with the stored temperatures; it runs at start and on each mode change. OK sends
 * the chosen mode and picker values to the listener, and both buttons close the dialog.
 */
package rocks.keyless.app.android.mainView;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.mqtt.iot.Thermostat;

public class ThermostatModeFragmentNew extends BaseDialogFragment implements View.OnClickListener,NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener{

    private NumberPicker numberPickerMode, numberPickerHeat, numberPickerCool;
    private TextView textViewCancel, textViewOk;
    /**
     * Display labels for mode picker indexes 0 to 3; setTemperatureMode and onClick branch on the
     * index, and onClick sends the label.
     */
    private String[] modeValues;
    private String mode;
    /**
     * Starting setpoints from the arguments, never updated from the pickers, so switching mode
     * puts these values back into any picker it shows.
     */
    private int heatTemp, coolTemp;

    /**
     * Held only in a field, not in the arguments Bundle; onClick checks it for null before calling
     * it.
     */
    private OnModeSetListener listener;

    public static ThermostatModeFragmentNew newInstance(Thermostat thermostat, OnModeSetListener listener) {
        // Reads the target mode and both setpoints from the Thermostat and hands them to the other
        // factory.
        return newInstance(thermostat.getTargetMode(), thermostat.getHeatingSetpoint(), thermostat.getCoolingSetpoint(), listener);
    }
    public static ThermostatModeFragmentNew newInstance(String mode, int heatTemp, int coolTemp, OnModeSetListener listener) {
        ThermostatModeFragmentNew fragment = new ThermostatModeFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putInt("heat_temp", heatTemp);
        bundle.putInt("cool_temp", coolTemp);
        fragment.setArguments(bundle);
        fragment.setOnModeSetListener(listener);
        return fragment;
    }
    private void setOnModeSetListener(OnModeSetListener listener) {
        this.listener = listener;
    }
    public ThermostatModeFragmentNew() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        if (getArguments() != null) {
            mode = getArguments().getString("mode");
            // getInt yields 0 for a missing key, which onCreateView then maps to 50.
            heatTemp = getArguments().getInt("heat_temp");
            coolTemp = getArguments().getInt("cool_temp");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thermostat_mode_fragment_new, container, false);
        numberPickerMode = (NumberPicker) rootView.findViewById(R.id.numberPickerMode);
        numberPickerHeat = (NumberPicker) rootView.findViewById(R.id.numberPickerHeat);
        numberPickerCool = (NumberPicker) rootView.findViewById(R.id.numberPickerCool);

        textViewCancel = (TextView) rootView.findViewById(R.id.textViewCancel);
        textViewOk = (TextView) rootView.findViewById(R.id.textViewOk);

        modeValues = new String[]{"Heat", "Cool", "Auto", "Off"};
        numberPickerMode.setMinValue(0);
        numberPickerMode.setMaxValue(modeValues.length - 1);
        numberPickerMode.setDisplayedValues(modeValues);

        numberPickerHeat.setMinValue(50);
        numberPickerHeat.setMaxValue(100);

        numberPickerCool.setMinValue(50);
        numberPickerCool.setMaxValue(100);

        textViewOk.setOnClickListener(this);
        textViewCancel.setOnClickListener(this);
        numberPickerMode.setOnScrollListener(this);

        // Zero, whether passed in or from a missing key, becomes 50, the low end of both pickers'
        // 50 to 100 range.
        if(heatTemp == 0) {
            heatTemp = 50;
        }
        if(coolTemp == 0) {
            coolTemp = 50;
        }

        // No mode selects Auto (index 2). Names match without case, so "COOL" picks index 1, and
        // any other text falls through to Off (index 3).
        if(mode == null) {
            numberPickerMode.setValue(2);
            setTemperatureMode(2);
        } else if(mode.equalsIgnoreCase("heat")) {
            setTemperatureMode(0);
        } else if(mode.equalsIgnoreCase("cool")) {
            setTemperatureMode(1);
        } else if(mode.equalsIgnoreCase("auto")) {
            setTemperatureMode(2);
        } else {
            setTemperatureMode(3);
        }

        // Registered only after the starting mode has been applied.
        numberPickerMode.setOnValueChangedListener(this);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker's child at index 1 is treated as its text field; its text is enlarged to 20dp
        // and it is disabled so the mode cannot be typed in.
        EditText editText = (EditText)numberPickerMode.getChildAt(1);
        if (editText != null) {
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            editText.setEnabled(false);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewOk) {
            int mode = numberPickerMode.getValue();
            // Index 3 is Off: its label goes out unchanged with both temperatures 0. Other modes
            // go out lowercased, for example "auto", with both picker values, including a picker
            // that is hidden.
            if(mode==3) {
                if(listener!=null) {
                    listener.onModeSet(modeValues[mode], 0, 0);
                }
            } else {
                if(listener!=null) {
                    listener.onModeSet(modeValues[mode].toLowerCase(), numberPickerHeat.getValue(), numberPickerCool.getValue());
                }
            }
            dismiss();
        } else if (v.getId() == R.id.textViewCancel) {
            dismiss();
        }
    }
    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the mode picker has this listener registered.
        if (picker.getId() == R.id.numberPickerMode) {
            int val = picker.getValue();
            setTemperatureMode(val);
        }
    }
    /**
     * Hidden pickers use INVISIBLE, so they keep their layout space. Off shows neither picker and
     * leaves their values as they were.
     */
    private void setTemperatureMode(int mode) {
        numberPickerMode.setValue(mode);
        if(mode==0) {       //heat
            numberPickerHeat.setVisibility(View.VISIBLE);
            numberPickerCool.setVisibility(View.INVISIBLE);
            numberPickerHeat.setValue(heatTemp);
        } else if(mode==1) {    //cool
            numberPickerHeat.setVisibility(View.INVISIBLE);
            numberPickerCool.setVisibility(View.VISIBLE);
            numberPickerCool.setValue(coolTemp);
        } else if(mode==2) {    //auto
            numberPickerHeat.setVisibility(View.VISIBLE);
            numberPickerCool.setVisibility(View.VISIBLE);
            numberPickerHeat.setValue(heatTemp);
            numberPickerCool.setValue(coolTemp);
        } else {    //off
            numberPickerHeat.setVisibility(View.INVISIBLE);
            numberPickerCool.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called on OK with a lowercased mode and the picker setpoints, or with "Off" and 0, 0.
     */
    interface OnModeSetListener {
        void onModeSet(String mode, int heatTemp, int coolTemp);
    }

}
