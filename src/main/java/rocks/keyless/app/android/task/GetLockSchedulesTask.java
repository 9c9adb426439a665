package rocks.keyless.app.android.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.LockCodeModel;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.mqtt.iot.Schedule;

/**
 * AsyncTask to fetch the lock codes (lock schedules) of a hub
 *
 * The fetched list replaces the hub's lock schedules, so the listener takes no argument and reads
 * the hub.
 */
public class GetLockSchedulesTask extends AsyncTask<Void, Void, List<Schedule>> {

    private Hub hub;
    private ProgressBar progressBar;
    private LockScheduleListener listener;

    public GetLockSchedulesTask(Hub hub, ProgressBar progressBar, LockScheduleListener listener) {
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
    protected List<Schedule> doInBackground(Void... params) {
        List<Schedule> scheduleList = null;
        try {
            if (hub != null) {
                LockCodeModel model = new LockCodeModel();
                scheduleList = model.getLockSchedules(hub.getId());
            }
        } catch (Exception ex) {
            Utility.printStackTrace(ex);
        }
        return scheduleList;
    }

    @Override
    protected void onPostExecute(List<Schedule> scheduleList) {
        super.onPostExecute(scheduleList);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        // A request that threw leaves the hub's list as it was.
        if (scheduleList != null) {
            hub.removeAllLockSchedules();
            hub.addLockSchedule(scheduleList);
        }

        if (listener != null)
            listener.onGetLockSchedule();
    }

    public interface LockScheduleListener {
        public void onGetLockSchedule();
    }
}
