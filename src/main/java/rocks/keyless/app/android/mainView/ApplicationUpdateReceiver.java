/*
 * Opens PopupActivity in a fresh task and forwards the broadcast's "url" extra. A broadcast
 * without extras is only logged, and exceptions are caught and logged so they do not escape
 * onReceive.
 */
package rocks.keyless.app.android.mainView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.view.PopupActivity;

public class ApplicationUpdateReceiver extends BroadcastReceiver {

    String LOG_DBG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if(intent.getExtras() != null){

                String url = intent.getExtras().getString("url");

                Intent i = new Intent(context, PopupActivity.class);
                // NEW_TASK is required to start an activity from a receiver's context; CLEAR_TASK
                // removes the activities already in that task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("url", url);
                context.startActivity(i);

            } else {
                Utility.printStackTrace(new Throwable(LOG_DBG + " onReceive received an intent with getExtras() as null"));
            }
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }
}
