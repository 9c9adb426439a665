package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.DashboardModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Hub;

/**
 * AsyncTask to load the hub's details, scenes and all its devices in one request
 *
 * The hub is filled in place, so the listener takes no argument.
 */
public class GetHubDeviceDetailsTask extends AsyncTask<Void, Void, APIResponse> {

    private Hub hub;
    private ProgressBar progressBar;
    private OnGetHubDeviceDetailsListener listener;

    public GetHubDeviceDetailsTask(Hub hub, ProgressBar progressBar,
                                   OnGetHubDeviceDetailsListener listener) {
        this.hub = hub;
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
    protected APIResponse doInBackground(Void... params) {
        APIResponse response = null;
        try {
            DashboardModel model = new DashboardModel();
            response = model.getHubDeviceDetails(hub);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return response;
    }

    @Override
    protected void onPostExecute(APIResponse response) {
        super.onPostExecute(response);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // Called on failure too: the dashboard marks loading as finished and shows what the hub
        // holds.
        if (listener != null)
            listener.onGetHubDeviceDetails();
    }

    public interface OnGetHubDeviceDetailsListener {
        public void onGetHubDeviceDetails();
    }
}
