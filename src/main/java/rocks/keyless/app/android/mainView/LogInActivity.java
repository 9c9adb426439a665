/*
 * Login screen that serves as the view for LoginPresenterImpl. It finds its views, forwards every
 * click to the presenter, and implements LoginViewOps callbacks that the presenter uses to show
 * progress and messages, switch between agent and occupant layouts, highlight the selected
 * environment and open other screens. onCreate resets static token-regeneration state in
 * NetworkRequests, builds the views and, on API 23 and up, asks for the draw-over-other-apps
 * permission; the screen closes if that is still denied on return. onResume fills in stored
 * credentials once and then removes them from preferences.
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import rocks.keyless.app.android.Gcm.MyGcmPushReceiver;
import rocks.keyless.app.android.Networking.NetworkRequests;
import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.NotificationUtils;
import rocks.keyless.app.android.Utility.ProductFlavor;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.presenter.MvpActivity;
import rocks.keyless.app.android.presenter.login.LoginPresenterImpl;
import rocks.keyless.app.android.presenter.login.LoginViewOps;
import rocks.keyless.app.android.react.ReactMainActivity;
import rocks.keyless.app.android.view.ImageSlider.ImageSliderActivity;

public class LogInActivity extends MvpActivity<LoginPresenterImpl> implements LoginViewOps {
    public static String  accessToken = "";
    Button btn_enter, btn_take_tour, btn_not_a_member_yet;
    EditText edt_ph_num, edt_password;
    ProgressBar progress_bar;
    TextView txt_forgotpassword;
    TextView logintypetv;
    Button btn_production;
    Button btn_staging;
    LinearLayout lin_staging;
    SharedPreferences sharedPreferences;
    NetworkRequests networkRequests = new NetworkRequests();
    Utility utility;
    private Snackbar snackbar;
    private ImageView imageViewLoginAgent;
    private ImageView imageViewLoginOccupant;
    private ImageView imageViewAgentIcon;
    private Button buttonBluetoothLogin;

    /**
     * Request code matched in onActivityResult to recognise the return from the overlay settings
     * screen.
     */
    int OVERLAY_PERMISSION_REQ_CODE = 845;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // Static state shared with NetworkRequests is reset each time this screen is created.
        NetworkRequests.regenerationCount = 0;
        NetworkRequests.regenerateAccessTokenFlag = false;

        utility = new Utility();
        initView();
        // Runs after initView, so the fields are wired before the settings screen may take over.
        requestForOverlayPermission();
    }


    void requestForOverlayPermission() {
        // Settings.canDrawOverlays exists only from API 23; below that the check is skipped. The
        // package URI opens the overlay setting for this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        }
    }

    private void initView() {
        edt_ph_num = (EditText) findViewById(R.id.edt_ph_num);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_take_tour = (Button) findViewById(R.id.btn_take_tour);
        btn_not_a_member_yet = (Button) findViewById(R.id.btn_not_a_member_yet);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        txt_forgotpassword = (TextView) findViewById(R.id.txt_forgotpassword);
        logintypetv = (TextView) findViewById(R.id.logintypetv);
        btn_production = (Button) findViewById(R.id.btn_production);
        btn_staging = (Button) findViewById(R.id.btn_staging);
        lin_staging = (LinearLayout) findViewById(R.id.lin_staging);
        imageViewLoginAgent = (ImageView) findViewById(R.id.imageViewLoginAgent);
        imageViewLoginOccupant = (ImageView) findViewById(R.id.imageViewLoginOccupant);
        imageViewAgentIcon = (ImageView) findViewById(R.id.imageViewAgentIcon);

        // Read by the login click handler, onResume and resetEnvironmentButtonColor, so it must be
        // set before any of them runs.
        sharedPreferences = RentlySharedPreference.getInstance(this);
        // A single Snackbar with empty text, anchored to the phone field. It is reused by
        // showSnackBarMessage and dismissed by resetEnvironmentButtonColor.
        snackbar = Snackbar.make(edt_ph_num, "", Snackbar.LENGTH_SHORT);

        buttonBluetoothLogin = (Button) findViewById(R.id.buttonBluetoothLogin);

        // Pushes the receiver's static badge count to the badge as the login screen opens.
        MyGcmPushReceiver.updateBadgeFromLogin(this, MyGcmPushReceiver.badgeCount);
        setListeners();
    }

    /**
     * Every handler only collects input and calls the presenter; no decisions are made here.
     */
    private void setListeners() {
        btn_not_a_member_yet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onRegisterClicked();
            }
        });

        btn_production.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setProductionEnvironment();
            }
        });

        btn_staging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setStagingEnvironment();
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userName = edt_ph_num.getText().toString().trim();
                final String passwd = edt_password.getText().toString().trim();
                // The user type is read from preferences at click time, so it reflects the latest
                // agent/occupant switch. Both inputs are trimmed.
                getPresenter().onClickLogin(RentlySharedPreference.getUserType(sharedPreferences), userName, passwd);
            }
        });
        btn_enter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String userName = edt_ph_num.getText().toString().trim();
                final String passwd = edt_password.getText().toString().trim();
                getPresenter().onLongClickLogin(userName, passwd);
                // Returning false leaves the long press unconsumed, so the framework may also
                // deliver a normal click on release, which runs onClickLogin as well.
                return false;
            }
        });

        txt_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onClickForgotPassword();
            }
        });

        btn_take_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onClickTakeATour();
            }
        });

        logintypetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label text is passed so the presenter can decide which login type to
                // switch to.
                String tempType = logintypetv.getText().toString();
                getPresenter().changeLoginType(tempType);
            }
        });

        // Both login icons trigger the same presenter action; only one of them is visible at a
        // time.
        imageViewLoginAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLoginIconClicked();
            }
        });

        imageViewLoginOccupant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onLoginIconClicked();
            }
        });

        buttonBluetoothLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onBLEOptionClicked();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Any exception while prefilling or clearing notifications is only printed, so the screen
        // still resumes.
        try {
            String userName = RentlySharedPreference.getUsername(sharedPreferences);
            if (!TextUtils.isEmpty(userName)) {
                // Prefill stored credentials once, then clear them from shared preference
                edt_ph_num.setText(RentlySharedPreference.getUsername(sharedPreferences));
                edt_password.setText(RentlySharedPreference.getPassword(sharedPreferences));

                // Clearing after the prefill makes stored credentials appear only on the first
                // resume that finds them.
                RentlySharedPreference.clearUserCredentials(sharedPreferences);
            }

            NotificationUtils.clearNotifications();
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public LoginPresenterImpl createPresenter() {
        // The presenter is given this activity as its view.
        return new LoginPresenterImpl<>(this);

    }

    @Override
    public void showProgress() {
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
    public void showToastMessage(String message) {
        Utility.showMessage(message, this);
    }

    @Override
    public Context getAppContext() {
        return this;
    }

    @Override
    public Activity getAttachedActivity() {
        return this;
    }

    @Override
    public void openReactComponent() {
        // Both this and openSelectHome finish the login screen after starting the next one, so
        // Back does not return here.
        ReactMainActivity.start(this);
        finish();
    }

    @Override
    public void openSelectHome() {
        Intent intent = new Intent(this, SelectHomeActivity.class);
        // Tells SelectHomeActivity it was opened from login.
        intent.putExtra("login_flag", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void openDashboard() {
        Utility.openNewComponentAndFinish(this, Dashboard.class);
    }

    /**
     * The label shows the other login type, the one a tap switches to; see setAgentLoginType and
     * setOccupantLoginType.
     */
    public void setLoginTypeText(int stringRes) {
        if (logintypetv != null) {
            logintypetv.setText(stringRes);
        }
    }

    public void setAgentLoginIcon() {
        imageViewLoginAgent.setVisibility(View.VISIBLE);
        imageViewLoginOccupant.setVisibility(View.GONE);

        if (imageViewAgentIcon != null) {
            // In agent mode the extra agent icon shows only for the NHR flavor.
            if (ProductFlavor.isFlavorNHR()) {
                imageViewAgentIcon.setVisibility(View.VISIBLE);
            } else {
                imageViewAgentIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setOccupantLoginIcon() {
        imageViewLoginAgent.setVisibility(View.GONE);
        imageViewLoginOccupant.setVisibility(View.VISIBLE);

        if (imageViewAgentIcon != null) {
            imageViewAgentIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAgentLoginType() {
        setLoginTypeText(R.string.occupantlogin);
        setAgentLoginIcon();
        setRegistrationButtonVisibility(View.GONE);
        if (buttonBluetoothLogin != null) {
            buttonBluetoothLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOccupantLoginType() {
        setLoginTypeText(R.string.agentlogin);
        setOccupantLoginIcon();
        setRegistrationButtonVisibility(View.VISIBLE);
        if (buttonBluetoothLogin != null) {
            buttonBluetoothLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetEnvironmentButtonColor() {
        if (lin_staging == null || btn_production == null || btn_staging == null) {
            return;
        }
        lin_staging.setVisibility(View.VISIBLE);
        int dkGreen = ContextCompat.getColor(this, R.color.material_green);

        if (RentlySharedPreference.isStaging(sharedPreferences)) {
            btn_production.setBackgroundColor(Color.DKGRAY);
            btn_staging.setBackgroundColor(dkGreen);
        } else {
            btn_staging.setBackgroundColor(Color.DKGRAY);
            btn_production.setBackgroundColor(dkGreen);
        }

        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public void setRegistrationButtonVisibility(int visibility) {
        if (btn_not_a_member_yet != null) {
            btn_not_a_member_yet.setVisibility(visibility);
        }
    }

    @Override
    public void openForgotPassword() {
        Utility.openNewComponent(this, ForgotPassword.class);
    }

    @Override
    public void openRegistration() {
        Utility.openNewComponent(this, Registration.class);
    }

    @Override
    public void openTakeATour() {
        Utility.openNewComponent(this, ImageSliderActivity.class);
    }

    @Override
    public void onApplicationUpdateReceived() {
        // Explicit broadcast to ApplicationUpdateReceiver carrying the stored "url" value. The
        // presenter calls this from onCreate, before initView sets the sharedPreferences field.
        sendBroadcast(new Intent(this, ApplicationUpdateReceiver.class).putExtra("url", RentlySharedPreference.getUrl(RentlySharedPreference.getInstance(this))));
    }

    @Override
    public String getAgentLoginText() {
        return getResources().getString(R.string.agentlogin);
    }

    @Override
    public void showSnackBarMessage(String msg) {
        if (this.snackbar != null) {
            snackbar.setText(msg);
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this, "Permission not granted...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }
}
