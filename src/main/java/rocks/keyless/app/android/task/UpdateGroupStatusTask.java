/*
 * Asks GroupControllerModel to change a group's status, taking the new status as the first execute
 * argument. Any message returned with the response is shown to the user in the given context. The
 * progress bar, if given, stays visible while the request runs.
 */
package rocks.keyless.app.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.GroupControllerModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Group;

public class UpdateGroupStatusTask extends AsyncTask<String, Void, APIResponse> {

    private Group group;
    private Context context;
    private ProgressBar progressBar;

    public UpdateGroupStatusTask(Context context, Group group, ProgressBar progressBar) {
        this.group = group;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected APIResponse doInBackground(String... params) {
        GroupControllerModel model = new GroupControllerModel();
        // A value must be passed to execute, since params[0] is read without a length check.
        return model.updateGroupStatus(group, params[0]);
    }

    @Override
    protected void onPostExecute(APIResponse response) {
        super.onPostExecute(response);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // A response with an empty message gives no feedback beyond the progress bar hiding.
        if (!Utility.isEmpty(response.getMessage()))
            Utility.showMessage(response.getMessage(), context);
    }
}
