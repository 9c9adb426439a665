package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.SceneModel;
import rocks.keyless.app.android.mqtt.iot.Scene;

/**
 * AsyncTask to fetch one scene of a hub
 *
 * execute takes the hub id and the scene id, in that order. The listener gets null when the scene
 * could not be fetched.
 */
public class GetSceneDetailsTask extends AsyncTask<String, Void, Scene> {

    private ProgressBar progressBar;
    private OnGetSceneDetailsListener listener;

    public GetSceneDetailsTask(ProgressBar progressBar, OnGetSceneDetailsListener listener) {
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
    protected Scene doInBackground(String... params) {
        Scene scene = null;
        try {
            SceneModel model = new SceneModel();
            scene = model.getSceneDetails(params[0], params[1]);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return scene;
    }

    @Override
    protected void onPostExecute(Scene scene) {
        super.onPostExecute(scene);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (listener != null)
            listener.onGetSceneDetails(scene);
    }

    public interface OnGetSceneDetailsListener {
        public void onGetSceneDetails(Scene scene);
    }
}
