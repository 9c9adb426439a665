/*
 * Lets a user edit a hub's name, Wi-Fi settings, postal address, map position and device names,
 * and sends the edits to the server. The shared hub from Controller is copied into myHUB; form
 * fields and listeners write into that copy, and the shared hub takes the new values only after a
 * save request succeeds. Address entry runs through three paths that end in showAddress or the
 * status icon: Places autocomplete, a location picker activity that returns a LatLng, and GeoCoder
 * lookups whose results come back through GeocoderHandler. A refresh rebuilds myHUB from the
 * shared hub through onHubDetailsUpdated, which replaces unsaved edits.
 */
package rocks.keyless.app.android.mainView;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.NetworkUtility;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.GeoCoder;
import rocks.keyless.app.android.location.PlaceAutocompleteAdapter;
import rocks.keyless.app.android.location.gps.GPSUtility;
import rocks.keyless.app.android.model.HomeEditModel;
import rocks.keyless.app.android.model.response.APIResponse;
import rocks.keyless.app.android.mqtt.iot.Device;
import rocks.keyless.app.android.mqtt.iot.DeviceGroup;
import rocks.keyless.app.android.mqtt.iot.Hub;
import rocks.keyless.app.android.task.GetHubDetailsTask;
import rocks.keyless.app.android.view.HomeEditDeviceListViewAdapter;

import static rocks.keyless.app.android.Utility.Utility.isEmpty;
import static rocks.keyless.app.android.Utility.Utility.printStackTrace;

/**
 * Connection failures of the auto-managed Places client are reported to onConnectionFailed, and
 * GetHubDetailsTask reports a finished fetch through onHubDetailsUpdated, which redraws the form.
 */
public class HomeEditActivity extends PermissionActivity implements GoogleApiClient.OnConnectionFailedListener, GetHubDetailsTask.OnHubUpdateListener {
    String TAG = "HomeEditActivity";
    LinearLayout addressdetailslayout;
    Button btn_save, ScanWiFiButton, buttonShowMap;
    EditText edt_name, edt_wifi_name, edt_wifi_password, editTextLatitude, editTextLongitude;
    private EditText editTextUnitNumber, editTextCity, editTextState, editTextZipcode;
    ProgressBar progress_bar;
    private AutoCompleteTextView editTextStreet;
    private LinearLayout linearLayoutUnitCode, linearLayoutDeviceList;
    LinearLayout linearLayoutLatLng;
    SwipeRefreshLayout swipeRefreshLayout;
    String home_name;
    ScrollView scrl_view;
    private ImageView imageViewAddressStatus;
    String hubID;
    /**
     * Request code shared by both showMap overloads, so onActivityResult handles a picker result
     * the same way whichever overload started it.
     */
    private static int LOCATION_PICKER_ACTIVITY = 13;
    /**
     * hub is the instance held by Controller and used by other screens; myHUB is the working copy
     * that the form edits, so abandoned edits never reach hub.
     */
    Hub hub,myHUB;

    protected GoogleApiClient mGoogleApiClient;
    private PlaceAutocompleteAdapter mAdapter;

    private Toolbar toolbar;
    /**
     * bLatLngUpdatedFromMap becomes true when the picker returns a position and is cleared when
     * the zipcode field gains focus; while false, a zipcode that differs from myHUB's sends the
     * user to the picker, from the focus listener or from Save.
     */
    private boolean bFirstLocationSetFlag, bLatLngUpdatedFromMap;
    private int progressCount;
    String userType;
    SharedPreferences sharedPreferences;

    List<Device> mySecurityList = new ArrayList<>();
    List<Device> myLockList = new ArrayList<>();
    List<Device> myThermostatList = new ArrayList<>();
    List<Device> mySwitchList = new ArrayList<>();
    List<Device> myLightBulbList = new ArrayList<>();
    List<Device> myGroupControllerList = new ArrayList<>();
    List<Device> myGarageDoorList = new ArrayList<>();
    List<Device> myFireControllerList = new ArrayList<>();
    List<Device> myFloodControllerList = new ArrayList<>();
    List<Device> myPoolControllerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.home_setup_credentials_main);
            // Read before initView, because initView checks the staging and guest flags in these
            // preferences.
            sharedPreferences = RentlySharedPreference.getInstance(this);


            hub = Controller.getInstance().getHub();
            // Edits go to this copy; UpdateHubDetails copies them back to hub only after the
            // server accepts them.
            myHUB = new Hub(hub);

            // The views must exist before buildGoogleApiClient attaches the autocomplete adapter
            // to editTextStreet and before checkAddress sets the status icon.
            initView();
            buildGoogleApiClient();
            checkAddress();

            bFirstLocationSetFlag = false;
            bLatLngUpdatedFromMap = false;


            // userType must be set before showHomeDetails, which compares it to "agent" to pick
            // the name or the occupant setting.
            userType = RentlySharedPreference.getUserType(sharedPreferences);
            hubID = sharedPreferences.getString("id", null);

            LogCat.d(TAG, "HUB-ID:" + hubID);

            showHomeDetails();
            // The form is first drawn from the hub already held by Controller, then redrawn from
            // fresh server data when this fetch finishes.
            fetchHubDetails();

            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, "Grant location permission");

        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * Without Play services mGoogleApiClient stays null and no adapter is attached to
     * editTextStreet, so the street field offers no suggestions and the autocomplete click
     * listener never fires.
     */
    protected synchronized void buildGoogleApiClient() {
        if (GPSUtility.checkPlayServices(this)) {
            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // routes failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, 0 /* clientId */, this)
                    .addApi(Places.GEO_DATA_API)
                    .build();
            mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, null, null);
            editTextStreet.setAdapter(mAdapter);
            mGoogleApiClient.connect();
        } else {
            mGoogleApiClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so the title stays the same after returning from the picker or
        // another screen.
        getSupportActionBar().setTitle("Edit Home");
    }

    public void initView() {

        toolbar = (Toolbar) findViewById(R.id.app_tl);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        edt_name = (EditText) findViewById(R.id.edt_name);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        btn_save = (Button) findViewById(R.id.btn_save);

        edt_wifi_name = (EditText) findViewById(R.id.edt_wifi_name);
        edt_wifi_password = (EditText) findViewById(R.id.edt_wifi_password);
        scrl_view = (ScrollView) findViewById(R.id.scrl_view);
        ScanWiFiButton = (Button) findViewById(R.id.buttonScanWifi);
        imageViewAddressStatus = (ImageView) findViewById(R.id.imageViewAddressStatus);

        editTextStreet = (AutoCompleteTextView) findViewById(R.id.editTextStreet);
        editTextUnitNumber = (EditText) findViewById(R.id.editTextUnitNumber);
        editTextCity = (EditText) findViewById(R.id.editTextCity);
        editTextState = (EditText) findViewById(R.id.editTextState);
        editTextZipcode = (EditText) findViewById(R.id.editTextZipcode);
        addressdetailslayout = (LinearLayout) findViewById(R.id.addressdetailslayout);
        linearLayoutUnitCode = (LinearLayout) findViewById(R.id.linearLayoutUnitCode);
        buttonShowMap = (Button) findViewById(R.id.buttonShowMap);

        editTextLatitude = (EditText) findViewById(R.id.editTextLatitude);
        editTextLongitude = (EditText) findViewById(R.id.editTextLongitude);

        linearLayoutLatLng = (LinearLayout) findViewById(R.id.linearLayoutLatLng);
        linearLayoutDeviceList = (LinearLayout) findViewById(R.id.linearLayoutDeviceList);

        setListeners();


        // The raw latitude and longitude row is shown only in staging; elsewhere the position can
        // be changed only through the map picker or address lookups.
        if (RentlySharedPreference.isStaging(sharedPreferences))
            linearLayoutLatLng.setVisibility(View.VISIBLE);
        else
            linearLayoutLatLng.setVisibility(View.GONE);

        // Vacation rental guests get no Save button; showHomeDetails also disables their text
        // fields, so the screen is read-only for them.
        if (RentlySharedPreference.isVacationRentalGuest(sharedPreferences))
            btn_save.setVisibility(View.GONE);
        else
            btn_save.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        btn_save.setOnClickListener(myHomeEditSaveOnClickListner);
        ScanWiFiButton.setOnClickListener(mywifiScanListner);
        buttonShowMap.setOnClickListener(myLocationPickerListner);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; the fetch itself runs in the background
                // and redraws the form through onHubDetailsUpdated.
                swipeRefreshLayout.setRefreshing(false);
                fetchHubDetails();
            }
        });

        edt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence occupentName, int start, int before, int count) {

                // Each keystroke mirrors the name into myHUB, as the hub name for agents and as
                // the occupant setting for others; setText in showHomeDetails also fires this,
                // which writes the same value back.
                if (myHUB != null) {
                    if (userType.equals("agent"))
                        myHUB.setName(occupentName.toString());
                    else
                        myHUB.setOccupantSetting(occupentName.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextStreet.setOnItemClickListener(mAutocompleteClickListener);

        editTextZipcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the map flag, so any zipcode typed now must be confirmed on
                // the map again.
                if (editTextZipcode.isFocused()) {
                    bLatLngUpdatedFromMap = false;
                } else {
                    if (!bLatLngUpdatedFromMap) {
                        String pincode = editTextZipcode.getText().toString();
                        // On focus loss the picker opens with the typed zipcode only when it
                        // differs from myHUB's; with a stored zipcode of 12345, leaving the field
                        // unchanged does nothing, while typing 12346 opens the picker.
                        if (myHUB.getZipcode() == null || !myHUB.getZipcode().equals(pincode)) {
                            showMap(pincode);
                        }
                    }
                }
            }
        });

    }

    View.OnClickListener myHomeEditSaveOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A changed zipcode has to be confirmed on the map first
            if (!bLatLngUpdatedFromMap && !editTextZipcode.getText().toString().equals(myHUB.getZipcode())) {
                showMap(editTextZipcode.getText().toString());
                return;
            }

            // The name is read after the zipcode check, so a save blocked by the map step changes
            // nothing in myHUB.
            home_name = edt_name.getText().toString();

            // Agents edit the hub name and unit code; other users edit only their occupant setting
            // for the hub.
            if (RentlySharedPreference.isAgent(sharedPreferences)) {
                myHUB.setName(home_name);
                myHUB.setUnitCode(editTextUnitNumber.getText().toString());
            }
            else
                myHUB.setOccupantSetting(home_name);

            myHUB.setWifiId(edt_wifi_name.getText().toString());
            myHUB.setWifiPassword(edt_wifi_password.getText().toString());

            myHUB.setAddress(editTextStreet.getText().toString());
            myHUB.setState(editTextState.getText().toString());
            myHUB.setCity(editTextCity.getText().toString());
            myHUB.setZipcode(editTextZipcode.getText().toString());

            if (NetworkUtility.isNetworkAvailable(HomeEditActivity.this)) {
                // An empty name blocks both requests, although the form values were already copied
                // into myHUB above.
                if (home_name.equals("")) {
                    Utility.showMessage("Please enter home name", HomeEditActivity.this);
                } else {
                    // The hub request and the device request run in parallel with no ordering
                    // between them; each shows the progress bar when it starts and hides it when
                    // it ends.
                    UpdateHubDetails updateHubDetailsTask = new UpdateHubDetails(myHUB);
                    AsyncTaskCompat.executeParallel(updateHubDetailsTask);

                    UpdateDevices updateDevicesTask = new UpdateDevices();
                    // Every device of myHUB is sent, whether or not its name was changed.
                    AsyncTaskCompat.executeParallel(updateDevicesTask, myHUB.getAllDevices());



                }
            } else {
                Utility.showMessage("Please check internet connection", HomeEditActivity.this);
            }
        }
    };

    private void fetchHubDetails() {
        // progressCount is zeroed before each fetch.
        progressCount = 0;
        if (NetworkUtility.isNetworkAvailable(this)) {
            // The task is given the shared hub, not myHUB, so fresh server data lands in hub and
            // onHubDetailsUpdated then copies it into a new myHUB.
            GetHubDetailsTask hubDetailsTask = new GetHubDetailsTask(hub, progress_bar, this);
            AsyncTaskCompat.executeParallel(hubDetailsTask);
        } else {
            Utility.showMessage(getResources().getString(R.string.network_not_available), this);

        }
    }

    View.OnClickListener mywifiScanListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks the hub, through the same update endpoint, to send a Wi-Fi scan; this request
            // shows no progress bar and reports only failures.
            UpdateHubDetails updateHubDetails = new UpdateHubDetails("wifi_lists");
            AsyncTaskCompat.executeParallel(updateHubDetails);

            // The dialog opens right away without waiting for the scan request; a chosen SSID only
            // fills the text field and reaches myHUB when Save is pressed.
            WifiListDialogFragment wifiList = WifiListDialogFragment.newInstance(new WifiListDialogFragment.OnClickListener() {
                @Override
                public void onSSIDSelected(String ssid) {
                    edt_wifi_name.setText(ssid);
                }
            });
            wifiList.show(getSupportFragmentManager(), "df");
        }
    };

    View.OnClickListener myLocationPickerListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMap();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        LogCat.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogCat.d(TAG, "onDestroy");

        // The client is dropped only if it is still connected; it is null from the start when Play
        // services were unavailable.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        LogCat.d(TAG, "onStart");
    }

    @Override
    public void onPermissionGranted(String permission) {

    }

    @Override
    public void onPermissionDenied(String permission) {

    }

    void showHomeDetails() {
        try {
            // Agents see and edit the hub name and the unit code row; other users see their
            // occupant setting and no unit code.
            if (userType.equals("agent")) {
                edt_name.setText(myHUB.getName());
                linearLayoutUnitCode.setVisibility(View.VISIBLE);
            } else {
                edt_name.setText(myHUB.getOccupantSetting());
                linearLayoutUnitCode.setVisibility(View.GONE);
            }
            edt_wifi_name.setText(myHUB.getWifiId());
            edt_wifi_password.setText(myHUB.getWifiPassword());

            // The adapter is detached while the street text is set, so filling the field does not
            // start an autocomplete query or show a suggestion dropdown.
            editTextStreet.setAdapter(null);
            editTextStreet.setText(myHUB.getAddress());
            editTextStreet.setAdapter(mAdapter);

            // The unit code is always rewritten, to an empty string when myHUB has none, while
            // city, state and zipcode below keep the field's current text when myHUB's value is
            // empty.
            if (!TextUtils.isEmpty(myHUB.getUnitCode()))
                editTextUnitNumber.setText(myHUB.getUnitCode());
            else editTextUnitNumber.setText("");

            if (!TextUtils.isEmpty(myHUB.getCity()))
                editTextCity.setText(myHUB.getCity());

            if (!TextUtils.isEmpty(myHUB.getState()))
                editTextState.setText(myHUB.getState());

            if (!TextUtils.isEmpty(myHUB.getZipcode()))
                editTextZipcode.setText(myHUB.getZipcode());

            // Writes myHUB's own position back through setLatLng so the latitude and longitude
            // fields show it.
            setLatLng(myHUB.getLatitude(),myHUB.getLongitude());


           // Rebuilds the device sections from myHUB on every redraw, including redraws after an
           // address lookup.
           getDevicesDetailsFromObject();


            // Walks the whole window for EditText views, so every text field, including any inside
            // the device lists, is disabled for vacation rental guests.
            if (RentlySharedPreference.isVacationRentalGuest(sharedPreferences)) {
                ViewGroup viewGroup = (ViewGroup) this.getWindow().getDecorView();
                ArrayList<EditText> childViews = Utility.getAllChildView(viewGroup, EditText.class);
                for (EditText childView : childViews)
                    childView.setEnabled(false);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * The one place where position changes reach both myHUB and the visible fields, so the two
     * never disagree.
     */
    private void setLatLng(double latitude, double longitude) {
        myHUB.setLatitude(latitude);
        myHUB.setLongitude(longitude);
        // Concatenation with an empty string gives Java's double text, for example 37.5 becomes
        // "37.5" and -1 becomes "-1.0".
        editTextLatitude.setText(myHUB.getLatitude()+"");
        editTextLongitude.setText(myHUB.getLongitude()+"");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or an unrelated request code leaves position, flag and focus
        // unchanged.
        if (requestCode == LOCATION_PICKER_ACTIVITY && resultCode == RESULT_OK) {

            if (data != null) {
                // The picker returns its choice under the "latlng" extra.
                LatLng latLng = data.getParcelableExtra("latlng");
                setLatLng(latLng.latitude, latLng.longitude);

                // Marks the zipcode as confirmed, so Save and the zipcode focus listener stop
                // sending the user back to the picker.
                bLatLngUpdatedFromMap = true;

                // The address is filled from the picked position only when myHUB has no street
                // yet; an existing street is kept and only the coordinates change.
                if (TextUtils.isEmpty(myHUB.getAddress()))
                    fetchAddress(latLng);

            }

            // Moving the focus off the zipcode comes after the flag is set, so the zipcode's focus
            // listener does not open the picker again.
            if (editTextZipcode.hasFocus())
                editTextUnitNumber.requestFocus();
        }
    }

    /**
     * Created on the main thread in checkAddress and fetchAddress, so GeoCoder's results are
     * handled on the main looper where the views may be changed.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            try {
                // message.what tells which lookup finished: a reverse lookup from a position fills
                // the address, and a forward lookup from the typed address only sets the status
                // icon.
                int resultCode = message.what;
                Bundle bundle = message.getData();
                Address address = bundle.getParcelable("address");

                if (address != null) {
                    LogCat.i(TAG, address.toString());
                }
                // A missing "success" entry counts as a failed lookup.
                boolean addressStatus = bundle.getBoolean("success", false);
                if (resultCode == GeoCoder.RESULT_ADDRESS_FROM_LOCATION) {
                    processAddress(addressStatus, address);
                    if (progress_bar != null) {
                        // Hides the bar that fetchAddress showed; a forward lookup never shows it,
                        // so only this branch hides it.
                        progress_bar.setVisibility(View.GONE);
                    }
                } else if (resultCode == GeoCoder.RESULT_ADDRESS_FROM_NAME) {
                    correctIcon(addressStatus);
                }
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
    }

    /**
     * Opens the picker on myHUB's stored position, or with no starting point when either
     * coordinate is -1; with latitude 37.5 and longitude -1.0 the extra is left out.
     */
    private void showMap() {
        Intent myLocPickerIntent = new Intent(this, LocationPickerActivity.class);
        double lat = myHUB.getLatitude();
        double lng = myHUB.getLongitude();
        
        if (lat != -1 && lng != -1)
            myLocPickerIntent.putExtra("latlong", new LatLng(lat, lng));

        startActivityForResult(myLocPickerIntent, LOCATION_PICKER_ACTIVITY);
    }

    /**
     * Opens the picker with a zipcode instead of a position.
     */
    private void showMap(String zipcode) {
        Intent myLocPickerIntent = new Intent(this, LocationPickerActivity.class);
        myLocPickerIntent.putExtra("zipcode", zipcode);
        startActivityForResult(myLocPickerIntent, LOCATION_PICKER_ACTIVITY);
    }

    /**
     * Runs once at start: a complete stored address is looked up by name only to show the green
     * check when the lookup succeeds.
     */
    private void checkAddress() {
        try {
            String address = myHUB.getAddress();
            String city = myHUB.getCity();
            String state = myHUB.getState();
            String zipcode = myHUB.getZipcode();

            // All four parts must be non-empty; a hub with street, city and state but no zipcode
            // gets no lookup and a hidden icon.
            if (!isEmpty(address) && !isEmpty(city) && !isEmpty(state) && !isEmpty(zipcode)) {
                // Joins the parts with comma and space, for example "1 Main St, Springfield, IL,
                // 62701".
                String fullAddress = myHUB.getAddress() + ", " + myHUB.getCity() + ", " + myHUB.getState() + ", " + myHUB.getZipcode();
                GeoCoder.getAddressFromName(this, fullAddress, new GeocoderHandler());
            } else {
                correctIcon(false);
            }
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * The progress bar stays visible until GeocoderHandler receives the reverse lookup result.
     */
    private void fetchAddress(LatLng latLng) {
        if (progress_bar != null) {
            progress_bar.setVisibility(View.VISIBLE);
        }
        GeoCoder.getAddressFromLocation(this, latLng, new GeocoderHandler());
    }

    @Override
    public void onHubDetailsUpdated() {
        // Replaces the working copy with a fresh copy of the updated hub, discarding edits not yet
        // saved, then redraws the form.
        myHUB = new Hub(hub);
         showHomeDetails();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * A successful lookup fills the address and shows the check; a failed one hides the check,
     * clears the address fields and tells the user.
     */
    private void processAddress(boolean addressStatus, Address address) {
        if (addressStatus) {
            GeoCoder.getAddressString(address);
            showAddress(addressStatus, address);
            correctIcon(true);
        } else {
            correctIcon(false);

            showAddress(false, null);
            Utility.showMessage("Can't fetch address", HomeEditActivity.this);
        }
    }

    /**
     * A failed or missing address hides the icon with INVISIBLE, not GONE, so the layout around it
     * keeps its size.
     */
    void correctIcon(boolean status) {
        if (status) {
            imageViewAddressStatus.setImageResource(R.drawable.ic_check_green);
            imageViewAddressStatus.setVisibility(View.VISIBLE);
        } else {
            imageViewAddressStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With an address, the looked-up parts replace myHUB's address and the form is redrawn;
     * without one, only the five text fields are cleared and myHUB keeps its values.
     */
    private void showAddress(boolean addressStatus, Address address) {

        if (address != null) {

            // Parts the geocoder leaves null become empty strings, so myHUB never receives null
            // from this method.
            String city = "", state = "", street = "", zipcode = "";

            if (address.getAddressLine(0) != null)
                street = address.getAddressLine(0);

            if (address.getPostalCode() != null)
                zipcode = address.getPostalCode();

            if (address.getAdminArea() != null)
                state = address.getAdminArea();

            // City prefers the sub-admin area and falls back to the locality; with sub-admin area
            // null and locality "Springfield", city is "Springfield".
            if (address.getSubAdminArea() != null)
                city = address.getSubAdminArea();
            else if (address.getLocality() != null)
                city = address.getLocality();

            // Coordinates are taken from the address only for a successful lookup.
            if (addressStatus)
                setLatLng(address.getLatitude(), address.getLongitude());

            // The zipcode from the lookup overwrites the typed one, so the Save check compares the
            // field against this value.
            myHUB.setAddress(street);
            myHUB.setState(state);
            myHUB.setCity(city);
            myHUB.setZipcode(zipcode);
            // Typed name, Wi-Fi and unit entries are copied into myHUB first, so the redraw keeps them.
            if (RentlySharedPreference.isAgent(sharedPreferences)) {
                myHUB.setName(edt_name.getText().toString());
                myHUB.setUnitCode(editTextUnitNumber.getText().toString());
            } else
                myHUB.setOccupantSetting(edt_name.getText().toString());
            myHUB.setWifiId(edt_wifi_name.getText().toString());
            myHUB.setWifiPassword(edt_wifi_password.getText().toString());
            // This redraws the whole form from myHUB, not just the address, and the device list
            // is rebuilt.
            showHomeDetails();
        } else {

            // The unit number is cleared here too, although it does not come from the lookup.
            editTextStreet.setText("");
            editTextUnitNumber.setText("");
            editTextCity.setText("");
            editTextState.setText("");
            editTextZipcode.setText("");
        }
    }



    /**
     * A picked suggestion only carries a place ID; its position is fetched from the Places API and
     * then reverse-geocoded, so the street shown comes from the geocoder, not from the suggestion
     * text.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);
            LogCat.i(TAG, "Autocomplete item selected: " + primaryText);
            // The request is asynchronous; the result goes to mUpdatePlaceDetailsCallback.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };

    /**
     * The buffer is released on both the failure path and the success path.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed place query is logged and leaves the form unchanged.
            if (!places.getStatus().isSuccess()) {
                LogCat.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }

            // Get the Place object from the buffer.
            final Place place = places.get(0);
            // Only the first place of the buffer is used, and only its position.
            if (place != null) {
                fetchAddress(place.getLatLng());
            }

            places.release();
        }
    };


    /**
     * Adds one section per non-empty group, with the group name, an icon and a list of its
     * devices; an empty group adds nothing.
     */
    void setupDeviceList(List<Device> devicesList, DeviceGroup group) {

        if (devicesList.size() != 0) {

            // Inflated without attaching, so the layout parameters come from
            // linearLayoutDeviceList while the view is added explicitly below.
            View view = LayoutInflater.from(this).inflate(R.layout.home_edit_device_list, linearLayoutDeviceList, false);
            TextView name = (TextView) view.findViewById(R.id.textViewName);
            ImageView icon = (ImageView) view.findViewById(R.id.imageViewIcon);
            ListView listviewDevice = (ListView) view.findViewById(R.id.listviewDevice);
            name.setText(group.getName());

            if (group == DeviceGroup.LOCK) {
                icon.setImageResource(R.drawable.lock);
            } else if (group == DeviceGroup.SECURITY) {
                icon.setImageResource(R.drawable.monitoring);
            } else if (group == DeviceGroup.THERMOSTAT) {
                icon.setImageResource(R.drawable.temperature);
            } else if (group == DeviceGroup.SWITCH) {
                icon.setImageResource(R.drawable.ic_switch);
            } else if (group == DeviceGroup.LIGHT_BULB) {
                icon.setImageResource(R.drawable.light);
            } else if (group == DeviceGroup.GROUP_CONTROLLER) {
                icon.setImageResource(R.drawable.group_controller_transparent);
            } else if (group == DeviceGroup.GARAGE_DOOR) {
                icon.setImageResource(R.drawable.garage_door);
            } else if (group == DeviceGroup.FLOOD_PROTECTION) {
                icon.setImageResource(R.drawable.flood_protection);
            } else if (group == DeviceGroup.FIRE_PROTECTION) {
                icon.setImageResource(R.drawable.fire_protection);
            } else if (group == DeviceGroup.POOL_CONTROLLER) {
                // Pool controllers reuse the thermostat's icon; a group not listed here keeps the
                // layout's default icon.
                icon.setImageResource(R.drawable.temperature);
            }

            // userType is passed to the adapter, which gets the same Device objects that
            // UpdateDevices later sends.
            HomeEditDeviceListViewAdapter adapter = new HomeEditDeviceListViewAdapter(this, devicesList, userType);
            listviewDevice.setAdapter(adapter);
            linearLayoutDeviceList.addView(view);
            // Called after the view is added to the layout.
            Utility.getListViewSize(listviewDevice);

        }
    }

    void getDevicesDetailsFromObject() {

        // Clears old sections first, so repeated redraws from showHomeDetails do not stack
        // duplicate lists.
        linearLayoutDeviceList.removeAllViews();

        // Sections appear in the declaration order of DeviceGroup.
        for (DeviceGroup group : DeviceGroup.values()) {
            setupDeviceList(myHUB.getAllDevices(group), group);
        }
    }

    /**
     * Sends the device map given as its first argument to the server and, on success, copies the
     * new names into the shared hub.
     */
    class UpdateDevices extends AsyncTask<Map<String, Device>, Void, APIResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected APIResponse doInBackground(Map<String, Device>... params) {

            APIResponse reqStatue;

            HomeEditModel myHomeEditModel = new HomeEditModel();

            // The request body is built from the devices and the user type together.
            String DeviceDetails = myHomeEditModel.formatUpdateDeviceDetails(params[0], userType);
            reqStatue = myHomeEditModel.UpdateDevices(myHUB.getId(), DeviceDetails);
            return reqStatue;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);
            // On failure the server's message is shown and the shared hub's devices keep their old
            // names.
            if (response.getStatus()) {
                updateNewNames();
            } else {
                Toast.makeText(HomeEditActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Matches each edited device to the shared hub's device by ID and copies its name and
         * occupant setting; devices that the shared hub does not have are skipped.
         */
        void updateNewNames(){
            try {
                if (hub != null && myHUB != null) {
                    Set<Map.Entry<String, Device>> set = myHUB.getAllDevices().entrySet();
                    Iterator<Map.Entry<String, Device>> iterator = set.iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, Device> entry = iterator.next();
                        Device device = entry.getValue();
                        Device existingDevice = hub.getDevice(device.getId());
                        if (existingDevice != null) {
                            existingDevice.setName(device.getName());
                            existingDevice.setOccupantSetting(device.getOccupantSetting());
                        }
                    }

                    // Reloads the dashboard's device list after names are copied, so it shows the
                    // new names.
                    Dashboard.reloadDeviceList(HomeEditActivity.this);
                }
            } catch (Exception e) {
                printStackTrace(e);
            }
        }
    }

    /**
     * Runs one of two requests chosen by upadteType: "hub_details" sends the edited hub, and
     * "wifi_lists" asks for a Wi-Fi scan.
     */
    class UpdateHubDetails extends AsyncTask<String, Void, APIResponse> {

        String HubName = "";
        String SSID = "";
        String WiFiPasswd = "";
        String upadteType = "hub_details";

        Hub homeHub;

        /**
         * Used for the scan request; homeHub stays null, which is never read on that path.
         */
        public UpdateHubDetails(String RequestType) {
            upadteType = RequestType;
        }

        /**
         * Used for saving; upadteType keeps its default "hub_details".
         */
        public UpdateHubDetails(Hub hub) {
            homeHub = hub;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The scan runs without the progress bar, since the Wi-Fi dialog is already on screen.
            if (!upadteType.equals("wifi_lists"))
                progress_bar.setVisibility(View.VISIBLE);
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            APIResponse requetStatus = new APIResponse();
            try {
                HomeEditModel myHomeEditModel = new HomeEditModel();
                // Both branches post to the same endpoint with myHUB's ID; only the request body
                // differs.
                if (upadteType.equals("hub_details")) {
                    String myHubDetails = myHomeEditModel.formatUpdateHubDetails(homeHub, userType);
                    requetStatus = myHomeEditModel.updateHubDetails(myHUB.getId(), myHubDetails);
                } else if (upadteType.equals("wifi_lists")) {
                    String myHubWifiList = myHomeEditModel.formatWiFiListReques();
                    requetStatus = myHomeEditModel.updateHubDetails(myHUB.getId(), myHubWifiList);
                }
            } catch (Exception e) {
                printStackTrace(e);
            }

            // If building or sending throws, the APIResponse created at the start is returned.
            return requetStatus;
        }

        @Override
        protected void onPostExecute(APIResponse response) {
            super.onPostExecute(response);
            progress_bar.setVisibility(View.GONE);

            // Only a successful save copies the edited values into the shared hub and stores them;
            // on failure hub is untouched and the edits stay in myHUB for another try.
            if (upadteType.equals("hub_details")) {
                if (response.getStatus()) {
                    hub.setName(myHUB.getName());
                    hub.setOccupantSetting(myHUB.getOccupantSetting());
                    hub.setWifiId(myHUB.getWifiId());
                    hub.setWifiPassword(myHUB.getWifiPassword());
                    hub.setAddress(myHUB.getAddress());
                    hub.setCity(myHUB.getCity());
                    hub.setState(myHUB.getState());
                    hub.setZipcode(myHUB.getZipcode());
                    hub.setLatitude(myHUB.getLatitude());
                    hub.setLongitude(myHUB.getLongitude());
                    hub.saveHubDetails(HomeEditActivity.this);

                    if (RentlySharedPreference.isAgent(sharedPreferences))
                        hub.setUnitCode(myHUB.getUnitCode());
                    Utility.showSuccessMessage(HomeEditActivity.this, "Hub details updated...");
                } else {
                    Utility.showErrorMessage(HomeEditActivity.this, response.getMessage());
                }
            } else if (upadteType.equals("wifi_lists")) {
                // A successful scan request shows nothing here.
                if (!response.getStatus()) {
                    Utility.showMessage(response.getMessage(), HomeEditActivity.this);
                }
            }

        }
    }
}
