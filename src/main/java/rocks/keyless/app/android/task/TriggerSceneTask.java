/*
 * Applies one scene on a hub in the background and reports the server's answer to an optional
 * listener on the main thread. The scene is fixed at construction and the hub id comes from
 * execute. An optional progress bar stays visible from onPreExecute until onPostExecute.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.SceneModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Scene;

/**
 * AsyncTask to trigger (apply) a scene on a hub
 *
 * execute takes the hub id as its first argument. The server's answer goes to the listener, which
 * gets null when the request threw.
 */
public class TriggerSceneTask extends AsyncTask<String, Void, APIResponse> {

    private Scene scene;
    private ProgressBar progressBar;
    private OnTriggerSceneListener listener;

    public TriggerSceneTask(Scene scene, OnTriggerSceneListener listener) {
        // Without a progress bar, the visibility steps in onPreExecute and onPostExecute are
        // skipped.
        this(scene, null, listener);
    }

    public TriggerSceneTask(Scene scene, ProgressBar progressBar, OnTriggerSceneListener listener) {
        this.scene = scene;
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
    protected APIResponse doInBackground(String... params) {
        APIResponse response = null;
        try {
            // A null scene sends no request and yields null, the same result as a failed request,
            // so the listener cannot tell these cases apart.
            if (scene != null) {
                SceneModel model = new SceneModel();
                // params[0] is the hub id. An execute() with no arguments throws here, is caught
                // and yields null.
                response = model.triggerScene(params[0], scene.getId());
            }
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
        // The bar is hidden before the listener runs. The listener must accept a null response.
        if (listener != null)
            listener.onTriggerScene(response);
    }

    public interface OnTriggerSceneListener {
        public void onTriggerScene(APIResponse apiResponse);
    }
}
