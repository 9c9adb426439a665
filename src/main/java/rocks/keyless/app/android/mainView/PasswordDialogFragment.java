/*
 * Shows a modal password prompt that checks the typed text against the password kept in shared
 * preferences and reports the outcome to a callback. The stored password is read once in onCreate,
 * onCreateView wires both buttons to onClick, and sendEvent forwards true on a match or false on
 * Cancel just before the dialog is dismissed. An empty or wrong entry keeps the dialog open and
 * puts an error on the field.
 */
package rocks.keyless.app.android.mainView;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;

public class PasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    EditText editTextHomePassword;
    Button buttonCancel, buttonSubmit;

    SharedPreferences sharedPreferences;
    /**
     * Starts empty and is replaced in onCreate with the saved password; every submit is compared
     * against this cached copy rather than rereading preferences.
     */
    String UserPassword = "";

    /**
     * Assigned only through newInstance; if it is null, sendEvent drops the result silently.
     */
    private OnFragmentInteractionListener mListener;

    public PasswordDialogFragment() {
        // Required empty public constructor
    }

    private void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * The callback is set directly on the instance instead of going through the argument bundle.
     */
    public static PasswordDialogFragment newInstance(OnFragmentInteractionListener passwordSuccess) {
        PasswordDialogFragment fragment = new PasswordDialogFragment();
        fragment.setListener(passwordSuccess);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = RentlySharedPreference.getInstance(getContext());
        UserPassword = RentlySharedPreference.getPassword(sharedPreferences);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        // Turns off back-button and outside-touch dismissal, so the prompt closes only through its
        // own Cancel or a correct submit.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password_dialog, container, false);
        editTextHomePassword = (EditText) rootView.findViewById(R.id.editTextHomePassword);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonSubmit = (Button) rootView.findViewById(R.id.buttonSubmit);
        buttonCancel.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
        return rootView;
    }

    private void sendEvent(boolean pass) {
        if (mListener != null) {
            mListener.passwordOK(pass);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonCancel) {
            // Reports false before dismissing so the caller learns the prompt was declined.
            sendEvent(false);
            dismiss();
        } else if (v.getId() == R.id.buttonSubmit) {
            String password = editTextHomePassword.getText().toString();
            // Blank input gets its own error and sends no event.
            if (TextUtils.isEmpty(password)) {
                editTextHomePassword.setError("Enter password");
            } else if (password.equals(UserPassword)) {
                sendEvent(true);
                dismiss();
            } else {
                editTextHomePassword.setError("Incorrect password");
            }
        }
    }

    /**
     * Receives true after a matching submit and false after Cancel; a wrong password triggers no
     * call.
     */
    public interface OnFragmentInteractionListener {
        void passwordOK(boolean pass);
    }
}
