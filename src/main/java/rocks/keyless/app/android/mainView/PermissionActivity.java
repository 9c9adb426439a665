package rocks.keyless.app.android.mainView;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Activity that asks for runtime permissions and reports each answer through onPermissionGranted
 * or onPermissionDenied. A permission already held is reported as granted straight away, without
 * asking.
 */
public abstract class PermissionActivity extends BaseActivity {

    private static final int PERMISSION_REQUEST_CODE = 1001;

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @param permission: the permission to ask for
     * @param message: shown before the system prompt when the user has turned the request down
     *               before
     */
    public void requestPermission(String permission, String message) {
        requestPermission(new String[]{permission}, new String[]{message});
    }

    /**
     * messages[i] belongs to permissions[i]. The messages of the permissions that need a rationale
     * are shown together in one dialog, and the system prompt follows when it is closed.
     */
    public void requestPermission(String[] permissions, String[] messages) {
        ArrayList<String> notGranted = new ArrayList<>();
        StringBuilder rationale = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (isPermissionGranted(permission)) {
                onPermissionGranted(permission);
            } else {
                notGranted.add(permission);
                String message = (messages != null && i < messages.length) ? messages[i] : null;
                if (!TextUtils.isEmpty(message)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    if (rationale.length() > 0)
                        rationale.append("\n");
                    rationale.append(message);
                }
            }
        }

        if (notGranted.isEmpty())
            return;

        final String[] toRequest = notGranted.toArray(new String[notGranted.size()]);
        if (rationale.length() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale.toString())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ActivityCompat.requestPermissions(PermissionActivity.this, toRequest, PERMISSION_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, toRequest, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An interrupted request comes back with empty arrays and reports nothing.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    onPermissionGranted(permissions[i]);
                else
                    onPermissionDenied(permissions[i]);
            }
        }
    }

    public abstract void onPermissionGranted(String permission);

    public abstract void onPermissionDenied(String permission);
}
