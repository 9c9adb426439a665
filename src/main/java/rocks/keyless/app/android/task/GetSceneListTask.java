/*
 * Fetches a hub's scenes off the main thread and hands the result to an optional listener back on
 * the main thread. An optional progress bar is shown in onPreExecute and hidden in onPostExecute.
 * Any exception in the background step is only logged, so the listener then receives null instead
 * of a list.
 */
package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.SceneModel;
import rocks.keyless.app.android.mqtt.iot.Scene;

/**
 * AsyncTask to fetch the scenes of a hub
 *
 * execute takes the hub id as its first argument. The list is handed to the listener, which
 * decides what to do with it.
 */
public class GetSceneListTask extends AsyncTask<String, Void, List<Scene>> {

    private ProgressBar progressBar;
    private OnSceneListUpdateListener listener;

    public GetSceneListTask(OnSceneListUpdateListener listener) {
        // A null progress bar makes both visibility changes no-ops, so no spinner is shown.
        this(null, listener);
    }

    public GetSceneListTask(ProgressBar progressBar, OnSceneListUpdateListener listener) {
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
    protected List<Scene> doInBackground(String... params) {
        // Stays null when the request throws. Calling execute() with no hub id also lands here,
        // because params[0] throws inside the try.
        List<Scene> sceneList = null;
        try {
            SceneModel model = new SceneModel();
            sceneList = model.getScenes(params[0]);
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return sceneList;
    }

    @Override
    protected void onPostExecute(List<Scene> sceneList) {
        super.onPostExecute(sceneList);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // The listener is called even for a null list, so it must handle null.
        if (listener != null)
            listener.onSceneListUpdated(sceneList);
    }

    public interface OnSceneListUpdateListener {
        public void onSceneListUpdated(List<Scene> sceneList);
    }
}
