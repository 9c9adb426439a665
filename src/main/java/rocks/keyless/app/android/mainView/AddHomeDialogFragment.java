/*
 * Shows a dialog where the user types a six-character home token and submits it to add a home.
 * Submitting first checks the text, then runs AddHomeTask on a parallel executor. The task shows
 * the progress bar and disables submit, calls SelectHomeModel.addHome off the main thread, then
 * restores the UI and toasts the server's message. On success it also notifies the HubOwnListener
 * given at construction and closes the dialog.
 */
package rocks.keyless.app.android.mainView;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.model.SelectHomeModel;
import rocks.keyless.app.android.model.response.APIResponse;

public class AddHomeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    EditText editTextHomeToken;
    Button buttonCancel, buttonSubmit;
    ProgressBar progressBar;

    private HubOwnListener listener;


    /**
     * The listener is kept in a field, not in the argument bundle, so it is not restored if the
     * system recreates the fragment; onPostExecute tolerates a null listener.
     */
    public static AddHomeDialogFragment newInstance(HubOwnListener listener) {

        Bundle args = new Bundle();

        AddHomeDialogFragment fragment = new AddHomeDialogFragment();
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    private void setListener(HubOwnListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add_home_dialog, container, false);

        //views
        editTextHomeToken = (EditText) rootView.findViewById(R.id.editTextHomeToken);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonSubmit = (Button) rootView.findViewById(R.id.buttonSubmit);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        //listeners
        buttonCancel.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);

        return rootView;

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonCancel) {
            dismiss();
        } else if (v.getId() == R.id.buttonSubmit) {

            String token = editTextHomeToken.getText().toString();

            // Empty input, or any length other than 6, only sets an error on the field and starts
            // no request; for example, a 5-character token shows "Invalid token".
            if (TextUtils.isEmpty(token)) {
                editTextHomeToken.setError("Enter token");
            } else if (token.length()!=6) {
                editTextHomeToken.setError("Invalid token");
            } else {


                AddHomeTask addHomeTask = new AddHomeTask();
                // executeParallel runs the task on the thread-pool executor rather than the serial
                // default, so it is not queued behind other AsyncTasks.
                AsyncTaskCompat.executeParallel(addHomeTask,token);

            }

        }

    }

    class AddHomeTask extends AsyncTask<String,Void,APIResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            // Disabling submit keeps a second request from starting while this one is running.
            buttonSubmit.setEnabled(false);

        }

        @Override
        protected APIResponse doInBackground(String... params) {
            SelectHomeModel selectHomeModel = new SelectHomeModel();

            return selectHomeModel.addHome(params[0]);

        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);

            // getActivity() is null if the fragment was detached before the request finished; the
            // UI updates and the listener callback are then both skipped.
            if (getActivity()!=null) {

                progressBar.setVisibility(View.GONE);
                buttonSubmit.setEnabled(true);

                //show a toast.
                Toast.makeText(getActivity(),response.getMessage(),Toast.LENGTH_LONG).show();

                // Only a successful response notifies the listener and closes the dialog; on
                // failure the dialog stays open so the token can be corrected.
                if (response.getStatus()) {

                    if (listener!=null) {

                        listener.onHubOwned();

                    }

                    dismiss();

                }


            }

        }
    }

    /**
     * Callback fired after a home was added successfully.
     */
    public interface HubOwnListener {

        void onHubOwned();

    }

}
