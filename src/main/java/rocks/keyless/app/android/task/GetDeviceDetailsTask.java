package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.mqtt.iot.Device;

/**
 * AsyncTask to fetch the details of a device
 *
 * The device is filled in place, so the listener takes no argument and reads the device itself.
 */
public class GetDeviceDetailsTask extends AsyncTask<Void, Void, Void> {

    private Device device;
    private ProgressBar progressBar;
    private DeviceDetailsListener listener;

    public GetDeviceDetailsTask(Device device, ProgressBar progressBar,
                                DeviceDetailsListener listener) {
        this.device = device;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Network and parse failures are logged by the model; the device keeps the fields it
            // had before.
            DashboardModel model = new DashboardModel();
            model.getDeviceDetails(device);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The listener is told even when the fetch failed, so the screen redraws what it has.
        if (listener != null)
            listener.onReceivedDeviceDetails();
    }

    public interface DeviceDetailsListener {
        public void onReceivedDeviceDetails();
    }
}
