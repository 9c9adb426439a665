/*
 * Shows the optional progress bar, refreshes the hub on a background thread, then hides the bar
 * and calls the listener on the UI thread.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.SelectHomeModel;
import rocks.keyless.app.android.mqtt.iot.Hub;

/**
 * AsyncTask to refresh a hub's details from the server
 *
 * Same model call as the select-home presenter's own task; the hub is filled in place.
 */
public class GetHubDetailsTask extends AsyncTask<Void, Void, Void> {

    private Hub hub;
    private ProgressBar progressBar;
    private OnHubUpdateListener listener;

    public GetHubDetailsTask(Hub hub, ProgressBar progressBar, OnHubUpdateListener listener) {
        this.hub = hub;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null progress bar is allowed, and the task then runs without any visible indicator.
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // An exception from the model is only logged, so the task still reaches onPostExecute
        // normally.
        try {
            SelectHomeModel selectHomeModel = new SelectHomeModel();
            selectHomeModel.updateHomeDetails(hub);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The result is always null, so success and failure reach this point alike.
        super.onPostExecute(result);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The listener is called even when the refresh threw, and it must read the hub itself to
        // see what changed.
        if (listener != null)
            listener.onHubDetailsUpdated();
    }

    public interface OnHubUpdateListener {
        public void onHubDetailsUpdated();
    }
}
