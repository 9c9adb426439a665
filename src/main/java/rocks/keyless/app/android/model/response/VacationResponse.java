/*
 * Holds vacation settings returned by the server, on top of APIResponse's status and message, with
 * plain getters and setters that put no checks on the values.
 */
package rocks.keyless.app.android.model.response;

import java.util.ArrayList;

public class VacationResponse extends APIResponse {
    private boolean vacationStatus = false;
    /**
     * String fields start as empty strings rather than null, unlike deviceList, which stays null
     * until setDeviceList is called.
     */
    private String thermostaMode = "";
    /**
     * Both set points start at -1 and keep it until a setter runs, so -1 is what callers see when
     * no value was set.
     */
    private int collingSetPoint = -1;
    private int heatingSetPoint = -1;
    private String onTimeSwithch = "";
    private String offTimeSwithch = "";
    private ArrayList<String> deviceList;

    public boolean isVacationStatus() {
        return vacationStatus;
    }

    public void setVacationStatus(boolean vacationStatus) {
        this.vacationStatus = vacationStatus;
    }

    public String getThermostaMode() {
        return thermostaMode;
    }

    public void setThermostaMode(String thermostaMode) {
        this.thermostaMode = thermostaMode;
    }

    /**
     * Reads and writes the collingSetPoint field.
     */
    public int getCoolingSetPoint() {
        return collingSetPoint;
    }

    public void setCoolingSetPoint(int collingSetPoint) {
        this.collingSetPoint = collingSetPoint;
    }

    public int getHeatingSetPoint() {
        return heatingSetPoint;
    }

    public void setHeatingSetPoint(int heatingSetPoint) {
        this.heatingSetPoint = heatingSetPoint;
    }

    public String getOnTimeSwithch() {
        return onTimeSwithch;
    }

    public void setOnTimeSwithch(String onTimeSwithch) {
        this.onTimeSwithch = onTimeSwithch;
    }

    public String getOffTimeSwithch() {
        return offTimeSwithch;
    }

    public void setOffTimeSwithch(String offTimeSwithch) {
        this.offTimeSwithch = offTimeSwithch;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this response.
     */
    public ArrayList<String> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(ArrayList<String> deviceList) {
        this.deviceList = deviceList;
    }
}
