package rocks.keyless.app.android.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that shows a modal progress dialog with the given message while it runs.
 * Subclasses do the background work in onTaskProgress and get the result in onTaskCompleted,
 * after the dialog has been dismissed.
 */

public abstract class AsyncTaskWithProgress<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private Context context;
    private String message;
    private ProgressDialog progressDialog;

    public AsyncTaskWithProgress(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public abstract Result onTaskProgress(Params... params);

    public abstract void onTaskCompleted(Result result);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A finishing activity has no window to show the dialog in.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return onTaskProgress(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissProgress();
        onTaskCompleted(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        progressDialog = null;
    }
}
