/*
 * Holds two fixed thermostat presets, energy saver and comfort, as parallel arrays of start time,
 * heat setpoint and cool setpoint, and expands either one into a full week of schedule entries.
 * One instance is created eagerly. Its constructor rewrites both time arrays in place through
 * Utility.convertFrom24to12hour, so both getters hand out the converted times.
 */
package rocks.keyless.app.android.mqtt.iot;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.Utility.Utility;

public class ThermostatPresetSchedule {

    /**
     * Number of slots read per day from each parallel array, so it must not exceed the length of
     * any of the six arrays.
     */
    private static int presetLength = 4;
    private static ThermostatPresetSchedule ourInstance = new ThermostatPresetSchedule();

    private String [] energySaverTime = {"06:00","08:00","16:00","22:00"};
    private String [] energySaverHeat = {"69","66","70","66"};
    private String [] energySaverCool = {"78","81","78","81"};

    private String [] comfortTime = {"06:00","08:00","16:00","22:00"};
    private String [] comfortHeat = {"70","62","70","62"};
    private String [] comfortCool = {"78","85","78","82"};


    public static ThermostatPresetSchedule getInstance() {
        return ourInstance;
    }

    /**
     * Runs once, because the constructor is private and the only instance is built in the static
     * field above.
     */
    private ThermostatPresetSchedule() {
        for(int i = 0; i < energySaverTime.length; i++){
            energySaverTime[i] = Utility.convertFrom24to12hour(energySaverTime[i]);
        }
        for(int i = 0; i < comfortTime.length; i++){
            comfortTime[i] = Utility.convertFrom24to12hour(comfortTime[i]);
        }
    }

    public List<Schedule.ScheduleDetailsInfo> getComfortScheduleDetails(){

        List<Schedule.ScheduleDetailsInfo> list= new ArrayList<>();

        // Each of day indexes 0 through 6 gets all four slots, giving 7 × 4 = 28 entries, ordered
        // by day and then by slot.
        for(int i=0;i<7;i++){
            for(int j=0;j<presetLength;j++){
                // A fresh entry per slot, so callers can edit the returned entries without
                // touching the preset arrays.
                Schedule.ScheduleDetailsInfo txObj = new Schedule.ScheduleDetailsInfo();
                txObj.setFromTime(comfortTime[j]);
                txObj.setHeatTemperature(comfortHeat[j]);
                txObj.setCoolTemperature(comfortCool[j]);
                txObj.setDayOfIndex(i);
                list.add(txObj);
            }
        }
        return list;
    }

    public List<Schedule.ScheduleDetailsInfo> getEnergeySavingScheduleDetails(){

        List<Schedule.ScheduleDetailsInfo> list= new ArrayList<>();

        for(int i=0;i<7;i++){
            for(int j=0;j<presetLength;j++){
                Schedule.ScheduleDetailsInfo txObj = new Schedule.ScheduleDetailsInfo();
                txObj.setFromTime(energySaverTime[j]);
                txObj.setHeatTemperature(energySaverHeat[j]);
                txObj.setCoolTemperature(energySaverCool[j]);
                txObj.setDayOfIndex(i);
                list.add(txObj);
            }
        }
        return list;
    }
}
