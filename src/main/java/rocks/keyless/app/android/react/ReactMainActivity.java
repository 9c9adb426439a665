/*
 * Hosts the "ReactAndroid" React Native screen and lets other components control it through local
 * broadcasts. The static stop and showHintPopup methods send "finish_action" and
 * "show_auth_dialog". The receiver registered in onCreate turns these into finish() or the
 * authorization hint dialog. onCreate also turns away devices below Lollipop, asks for the
 * draw-over-other-apps permission on M and later, and opens the hint dialog at once when launched
 * with the "show_hint" extra. The receiver is unregistered in onDestroy.
 */
package rocks.keyless.app.android.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.ReactActivity;

import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.mainView.AuthorizationHintDialogFragment;

public class ReactMainActivity extends ReactActivity {

    /**
     * Request code for the overlay settings screen; onActivityResult matches on it to recognise
     * the return.
     */
    int OVERLAY_PERMISSION_REQ_CODE = 387;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, a null action or any other action string is ignored.
            if (intent != null){
                String action = intent.getAction();
                if (action != null){
                    if (action.equals("finish_action")){
                        ReactMainActivity.this.finish();
                    } else if(action.equals("show_auth_dialog")){
                        ReactMainActivity.this.openHintDialog();
                    }
                }
            }
        }
    };

    /**
     * Launches with no extras, so showHintDialogIfRequired reads "show_hint" as false and shows no
     * dialog.
     */
    public static void start(Context context){
        Intent i = new Intent(context,ReactMainActivity.class);
        context.startActivity(i);
    }
    /**
     * Local broadcasts reach only receivers registered in this process. If no instance sits
     * between onCreate and onDestroy, the broadcast has no effect.
     */
    public static void stop(Context context){
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("finish_action"));
    }

    public static void showHintPopup(Context context){
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("show_auth_dialog"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "ReactAndroid";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ReactNative","ReactMainActivity onCreate()");
        // On devices older than Lollipop, a message is shown and the activity is asked to finish.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Utility.showMessage("This device is not supported",this);
            finish();
        }
        requestForOverlayPermission();
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_action");
        filter.addAction("show_auth_dialog");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,filter);
        showHintDialogIfRequired();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ReactNative","ReactMainActivity onDestroy()");
        if (broadcastReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    void requestForOverlayPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen opens only when the permission is not yet granted. The outcome
            // is checked in onActivityResult.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == OVERLAY_PERMISSION_REQ_CODE){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The settings screen's result code is not used. Instead, canDrawOverlays is
                // queried again. A refusal only shows a toast; the activity stays open.
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this,"SYSTEM_ALERT_WINDOW permission not granted...",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    void showHintDialogIfRequired() {
        // A missing "show_hint" extra counts as false.
        boolean bShowHint = getIntent().getBooleanExtra("show_hint",false);
        if (bShowHint) {
            openHintDialog();
        }
    }

    private void openHintDialog(){
        AuthorizationHintDialogFragment dialogFragment = AuthorizationHintDialogFragment.newInstance();
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, for
        // example when the broadcast arrives while the activity is in the background. In that case
        // the dialog may not survive a restore.
        getFragmentManager().beginTransaction()
                .add(dialogFragment,"AuthorizationHint")
                .commitAllowingStateLoss();
    }
}
