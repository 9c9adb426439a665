package rocks.keyless.app.android.mainView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import rocks.keyless.app.android.R;

/**
 * Hint shown over the installer (Bluetooth) screen telling the installer how to authorize the
 * phone with the hub. A framework DialogFragment, because ReactMainActivity is not a support
 * FragmentActivity. OK or Back closes it.
 */
public class AuthorizationHintDialogFragment extends DialogFragment {

    /**
     * The framework uses this constructor when it re-creates the fragment.
     */
    public AuthorizationHintDialogFragment() {
    }

    public static AuthorizationHintDialogFragment newInstance() {
        AuthorizationHintDialogFragment fragment = new AuthorizationHintDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.authorization_hint_title)
                .setMessage(R.string.authorization_hint_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
