/*
 * Screen where the user types a new password twice and submits it. If the device is online,
 * ChangePasswordTask sends both values through ChangePasswordModel off the main thread, showing
 * the progress bar meanwhile, and then displays the server's message. On success the new password
 * is also saved to shared preferences under "password". The field pass carries the typed password
 * from the click handler to onPostExecute.
 */
package rocks.keyless.app.android.mainView;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ChangePasswordModel;
import rocks.keyless.app.android.model.response.APIResponse;

public class ChangePassword extends BaseActivity {

    DrawerLayout drawerLayout;
    Toolbar toolbar;
    EditText edt_new_password, edt_confirm_new_password;
    Button submit;
    ProgressBar progress_bar;
    NetworkRequests networkRequests = new NetworkRequests();
    SharedPreferences sharedPreferences;
    String pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_final);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lay);
        toolbar = (Toolbar) findViewById(R.id.app_tl);
        edt_new_password = (EditText) findViewById(R.id.edt_new_password);
        edt_confirm_new_password = (EditText) findViewById(R.id.edt_confirm_new_password);
        submit = (Button) findViewById(R.id.submit);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        sharedPreferences = RentlySharedPreference.getInstance(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field rather than a local so that onPostExecute can save the value
                // that was submitted.
                pass = edt_new_password.getText().toString();
                String conf_pass = edt_confirm_new_password.getText().toString();

                // Without connectivity no task starts and only a message is shown. Both texts are
                // passed unchanged to the model, including the confirmation.
                if (networkRequests.checkNetworkConnectivity(ChangePassword.this)) {
                    new ChangePasswordTask(ChangePassword.this).execute(pass, conf_pass);
                } else {
                    Utility.showMessage("Please check internet connection", ChangePassword.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the hub-name title set by BaseActivity.onResume, because super.onResume runs
        // first.
        getSupportActionBar().setTitle("Change Password");
    }

    class ChangePasswordTask extends AsyncTask<String, Void, APIResponse> {

        private BaseActivity activity;

        ChangePasswordTask(BaseActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            // The password is saved locally only when the server reports success.
            if(response.getStatus()) {
                // store the new password in the local shared preference
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("password", pass);
                // commit writes to storage synchronously before returning.
                editor.commit();
            }
            Utility.showMessage(response.getMessage(), ChangePassword.this);
        }

        @Override
        protected APIResponse doInBackground(String... params) {

            ChangePasswordModel changePasswordModel = new ChangePasswordModel();

            // params[0] is the new password and params[1] its confirmation, in the order passed to
            // execute.
            return changePasswordModel.change(params[0],params[1]);
        }

    }
}
