package rocks.keyless.app.android.task;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.Controller;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.mqtt.MqttService;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.Hub;

/**
 * AsyncTask to load devices the hub reports but the app does not know yet
 *
 * Each id is fetched on its own; the devices that could be built are added to the hub, the UI is
 * told with Hub.NEW_DEVICE_ADDITION (extra "added_device": their ids), and the MQTT service is
 * restarted so the new devices subscribe to their topics.
 */
public class AddDeviceTask extends AsyncTask<Void, Void, List<Device>> {

    private static String TAG = "AddDeviceTask";

    private Hub hub;
    private ArrayList<String> deviceIds;

    public AddDeviceTask(Hub hub, ArrayList<String> deviceIds) {
        this.hub = hub;
        this.deviceIds = deviceIds;
    }

    @Override
    protected List<Device> doInBackground(Void... params) {
        List<Device> deviceList = new ArrayList<>();
        try {
            if (deviceIds != null) {
                DashboardModel model = new DashboardModel();
                for (String deviceId : deviceIds) {
                    // An id whose details cannot be fetched or whose type is unknown is skipped.
                    Device device = model.getDeviceDetailsById(deviceId);
                    if (device != null) {
                        deviceList.add(device);
                    }
                }
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return deviceList;
    }

    @Override
    protected void onPostExecute(List<Device> deviceList) {
        super.onPostExecute(deviceList);
        if (hub == null || deviceList == null || deviceList.isEmpty())
            return;

        ArrayList<String> addedIds = new ArrayList<>();
        for (Device device : deviceList) {
            hub.addDevice(device);
            addedIds.add(device.getId());
        }
        LogCat.i(TAG, "Devices added: " + addedIds.toString());

        Intent intent = new Intent(Hub.NEW_DEVICE_ADDITION);
        intent.putStringArrayListExtra("added_device", addedIds);
        hub.notifyUI(intent);
        MqttService.restart(Controller.getInstance());
    }
}
