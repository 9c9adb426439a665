/*
 * Sends a password-reset request for an email address. onCreate sets up the toolbar and views and
 * reads the stored user type once; the submit handler cleans the typed text through
 * Utility.getEmailId, checks the network and the email format, wraps the address as {"email":
 * value} and starts a ForgotPasswords task. The task passes the user type and that JSON to
 * ForgotPasswordModel off the main thread and shows the message from the server's response.
 */
package rocks.keyless.app.android.mainView;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import org.json.JSONObject;

import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.ForgotPasswordModel;
import rocks.keyless.app.android.model.response.APIResponse;

public class ForgotPassword extends BaseActivity {
    Button btn_submit;
    EditText edt_user_id;
    ProgressBar progress_bar;
    Toolbar apptl;
    NetworkRequests networkRequests=new NetworkRequests();
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and sent with every reset request from this screen.
     */
    String userType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        apptl=(Toolbar)findViewById(R.id.apptl);
        setSupportActionBar(apptl);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        edt_user_id=(EditText)findViewById(R.id.edt_user_id);
        progress_bar=(ProgressBar)findViewById(R.id.progress_bar);
        sharedPreferences= RentlySharedPreference.getInstance(this);
        userType=RentlySharedPreference.getUserType(sharedPreferences);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String value = Utility.getEmailId(edt_user_id.getText().toString());
                    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                    boolean network = networkRequests.checkNetworkConnectivity(ForgotPassword.this);
                    // The network check comes first, so an offline user sees the network message
                    // even when the email is malformed.
                    if (network) {
                        if (value.matches(EMAIL_PATTERN)) {
                            JSONObject object = new JSONObject();
                            object.put("email", value);
                            new ForgotPasswords().execute(object.toString());

                        } else
                            Utility.showMessage("Please enter proper email", ForgotPassword.this);
                    }
                    else
                        Utility.showMessage("Please check network connection", ForgotPassword.this);

                }catch (Exception e){
                    Utility.printStackTrace(e);
                }
            }
        });
    }


    /**
     * The submit button stays disabled while a request runs, so repeated taps cannot start
     * parallel requests; it is enabled again in onPostExecute.
     */
    private class ForgotPasswords extends AsyncTask<String, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
            btn_submit.setEnabled(false);
        }

        @Override
        protected void onPostExecute(APIResponse s) {
            super.onPostExecute(s);
            progress_bar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            // The response message is shown whether the reset succeeded or failed.
            Utility.showMessage(s.getMessage(),ForgotPassword.this);
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            ForgotPasswordModel forgotPasswordModel=new ForgotPasswordModel();
            return forgotPasswordModel.forgotPassword(userType,params[0]);
        }
    }
}
