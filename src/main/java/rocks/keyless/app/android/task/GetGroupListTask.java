package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.GroupControllerModel;
import rocks.keyless.app.android.mqtt.iot.Group;
import rocks.keyless.app.android.mqtt.iot.GroupController;

/**
 * AsyncTask to fetch the groups of a group controller
 *
 * The fetched groups are merged into the controller: a known group has its info updated, a new
 * one is added. Groups the server no longer lists are kept.
 */
public class GetGroupListTask extends AsyncTask<Void, Void, List<Group>> {

    private GroupController groupController;
    private ProgressBar progressBar;
    private OnGetGroupListListener listener;

    public GetGroupListTask(GroupController groupController, ProgressBar progressBar,
                            OnGetGroupListListener listener) {
        this.groupController = groupController;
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
    protected List<Group> doInBackground(Void... params) {
        List<Group> groups = null;
        try {
            if (groupController != null) {
                GroupControllerModel model = new GroupControllerModel();
                groups = model.getAllGroups(groupController.getId());
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return groups;
    }

    @Override
    protected void onPostExecute(List<Group> groups) {
        super.onPostExecute(groups);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // The merge runs on the UI thread, where the adapters read the controller's groups.
        if (groups != null) {
            for (Group group : groups) {
                if (groupController.hasGroup(group)) {
                    groupController.getGroup(group.getId()).updateInfo(group);
                } else {
                    groupController.addGroup(group);
                }
            }
        }

        if (listener != null)
            listener.onGetGroupList();
    }

    public interface OnGetGroupListListener {
        public void onGetGroupList();
    }
}
