/*
 * Collects name, phone, email and password for a new account and passes them to
 * RegisterPresenterImpl. As a RegisterViewOps, the activity lets the presenter toggle the progress
 * bar and report the result. The email and password are copied into fields at click time. When
 * onRegistrationCompleted reports success, those same values are saved as the user's credentials
 * and the screen closes.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.presenter.MvpActivity;
import rocks.keyless.app.android.presenter.register.RegisterPresenterImpl;
import rocks.keyless.app.android.presenter.register.RegisterViewOps;

public class Registration extends MvpActivity<RegisterPresenterImpl> implements RegisterViewOps {

    Toolbar toolbar;
    EditText edt_email, edt_password, edt_confirm_password, edt_name, edt_ph_number;
    Button btn_register;
    ProgressBar progress_bar;
    SharedPreferences sharedPreferences;
    /**
     * Snapshot of the submitted email (trimmed) and password, taken on click;
     * onRegistrationCompleted saves these rather than rereading the inputs.
     */
    String userName, password;
    Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        utility = new Utility();
        toolbar = (Toolbar) findViewById(R.id.app_tl);
        setSupportActionBar(toolbar);

        btn_register = (Button) findViewById(R.id.btn_register);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_ph_number = (EditText) findViewById(R.id.edt_ph_number);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_confirm_password = (EditText) findViewById(R.id.edt_confirm_password);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPreferences = RentlySharedPreference.getInstance(this);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a message and never reach the presenter; all other checks,
                // including the confirm-password match, are left to onClickRegister.
                if (NetworkUtility.isNetworkAvailable(Registration.this)) {
                    userName = edt_email.getText().toString().trim();
                    password = edt_password.getText().toString();
                    getPresenter().onClickRegister(edt_name.getText().toString(),
                            edt_ph_number.getText().toString(),
                            userName, password, edt_confirm_password.getText().toString());
                } else {
                    Utility.showMessage("Please check network", Registration.this);
                }
            }
        });
    }

    /**
     * Supplies the presenter for this view, passing it this activity.
     */
    @Override
    public RegisterPresenterImpl createPresenter() {
        return new RegisterPresenterImpl(this);
    }

    @Override
    public void onRegistrationCompleted(APIResponse response) {
        // The server message is shown for both outcomes; credentials are saved and the activity
        // finished only when the status is true.
        Utility.showMessage(response.getMessage(), this);
        if (response.getStatus()) {
            RentlySharedPreference.storeUserCredentials(sharedPreferences, userName, password);
            finish();
        }
    }

    @Override
    public void showProgress() {
        // The null check means a call before the bar is bound does nothing; hideProgress is
        // guarded the same way.
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progress_bar != null) {
            progress_bar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToastMessage(String msg) {

    }

    /**
     * The activity serves as the presenter's context here, and as its attached activity below.
     */
    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public Activity getAttachedActivity() {
        return this;
    }
}
