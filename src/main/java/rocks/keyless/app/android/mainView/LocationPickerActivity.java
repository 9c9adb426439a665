/*
 * Lets the user pick a map point as an address and returns it to the caller. The starting point
 * comes from a "zipcode" extra geocoded through GeoCoderService, or from a "latlong" extra. Places
 * autocomplete uses its own GoogleApiClient. Map taps, marker drags, autocomplete picks, the
 * my-location button, geocode results and the first GPS fix all go through addMarker. addMarker
 * keeps one draggable marker, stores the point in myCurentLatLng and starts a reverse geocode.
 * addMarker does nothing until onMapReady has set mMap, so onMapReady replays addressLatLong.
 * Accept and back both return myCurentLatLng as "latlng".
 */
package rocks.keyless.app.android.mainView;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.os.ResultReceiver;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.GeoCoder;
import rocks.keyless.app.android.location.PlaceAutocompleteAdapter;
import rocks.keyless.app.android.location.geofence.GeoCodedAddress;
import rocks.keyless.app.android.location.geofence.GeoCoderService;
import rocks.keyless.app.android.location.gps.GPSActivity;

/**
 * This class is used to pick address from map from current location and API call to google api to autocomplete the address based
 * on user search
 *
 */
public class LocationPickerActivity extends GPSActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, OnMapReadyCallback {

    private static final String TAG = "LocationPickerActivity";
    private GoogleApiClient mGoogleApiClient;
    private FloatingActionButton CurrentLocationFloatingButton;
    /**
     * Starts at -1 and is not written anywhere in this class.
     */
    private float currentZoom = -1;
    private Location myCurrentLocation;
    Marker myMapMarker;
    /**
     * Becomes true after the first GPS fix or the first autocomplete pick. Only while it is false
     * does a location update move the marker and dismiss the snackbar.
     */
    private boolean bFirstLocationSetFlag;
    private FloatingActionButton btnAccept;
    private TextView textViewAddress;
    Toolbar toolbar;
    private Animation addressInAnimation, addressOutAnimation;
    private ProgressBar progressBarAddress;
    private RelativeLayout frameLayoutAddress;
    /**
     * The starting point from the extras or the geocode result. onMapReady places it, because
     * geocoding may finish before the map exists.
     */
    LatLng addressLatLong;
    /**
     * The point currently chosen. It is null until addMarker accepts a point, and it is what
     * setActivityResult returns.
     */
    LatLng myCurentLatLng;
    private GoogleMap mMap;
    private PlaceAutocompleteAdapter mAdapter;
    //Snackbar shown while waiting for the current location
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because the autocomplete adapter is built with this client.
        buildGeoDataGoogleApiClient();
        setContentView(R.layout.activity_maps);
        initView();
        bFirstLocationSetFlag = false;
        addressInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        addressOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later. Until then mMap is null and every addMarker call is ignored.
        mapFragment.getMapAsync(this);
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        if (bundle != null) {
            String zipCode = bundle.getString("zipcode");
            if (zipCode != null) {
                // Longer inputs are geocoded with no country, and five or fewer characters are
                // restricted to "US". For example, "12345" goes to US, while "12345-6789" (10
                // characters) goes to no country.
                if (zipCode.length() > 5) {
                    GeoCoderService.getLocationFromName(LocationPickerActivity.this, zipCode, null, new GeoCodeResultReceiver(new Handler()));
                } else
                    GeoCoderService.getLocationFromName(LocationPickerActivity.this, zipCode, "US", new GeoCodeResultReceiver(new Handler()));
            } else {
                // Read only when no zipcode is given. It may be null, and addMarker skips null
                // points.
                addressLatLong = bundle.getParcelable("latlong");
            }
        }
        // initView must have run first, because the snackbar anchors to the current-location
        // button. The snackbar stays up until the first location fix dismisses it.
        showMessage();
    }

    private void showMessage() {
        snackbar = Snackbar
                .make(CurrentLocationFloatingButton, "Getting current Location...", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    private void buildGeoDataGoogleApiClient() {
        // Auto-managing ties connect and disconnect to this activity's lifecycle, with client id
        // 0. Connection failures go to onConnectionFailed, which does nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setWindowTitle("Pick Address");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private void initView() {
        CurrentLocationFloatingButton = (FloatingActionButton) findViewById(R.id.btnFloatingAction);
        CurrentLocationFloatingButton.setOnClickListener(myLocationOncliCkListner);
        setUpToolBar();
        initAddressView();
        AutoCompleteTextView autoCompleteAddress = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddress);
        mAdapter = new PlaceAutocompleteAdapter(this, mGoogleApiClient, null, null);
        autoCompleteAddress.setAdapter(mAdapter);
        autoCompleteAddress.setOnItemClickListener(mAutocompleteClickListener);
    }

    private void initAddressView() {
        frameLayoutAddress = (RelativeLayout) findViewById(R.id.frameLayoutAddress);
        progressBarAddress = (ProgressBar) findViewById(R.id.progressBarAddress);
        btnAccept = (FloatingActionButton) findViewById(R.id.btnAccept);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActivityResult();
            }
        });
    }

    /**
     * With no chosen point, the activity shows a message and finishes without setting a result.
     * Otherwise it returns RESULT_OK with the point under "latlng". Both paths finish the
     * activity.
     */
    private void setActivityResult() {
        if (myCurentLatLng != null) {
            Intent intent = new Intent();
            intent.putExtra("latlng",myCurentLatLng);
            setResult(Activity.RESULT_OK,intent);
        } else {
            Utility.showMessage("Can't find location",LocationPickerActivity.this);
        }
        finish();
    }

    /**
     * Does nothing until at least one GPS fix has been stored.
     */
    View.OnClickListener myLocationOncliCkListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (myCurrentLocation != null) {
                LatLng latLong = new LatLng(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
                addMarker(latLong);
            }
        }
    };

    private AdapterView.OnItemClickListener mAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Setting the flag here stops a later first GPS fix from overriding the place the user
            // just chose.
            if (!bFirstLocationSetFlag) {
                bFirstLocationSetFlag = true;
            }
            AutocompletePrediction item = mAdapter.getItem(position);
            String placeId = item.getPlaceId();
            CharSequence primaryText = item.getPrimaryText(null);
            LogCat.i(TAG, "Autocomplete item selected: " + primaryText);
            // Fetch the place details to move the marker to the selected place
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
            Toast.makeText(getApplicationContext(), "Clicked: " + primaryText, Toast.LENGTH_SHORT).show();
            LogCat.i(TAG, "Called getPlaceById to get Place details for " + placeId);
        }
    };

    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both branches. On success only the first place is used.
            if (!places.getStatus().isSuccess()) {
                LogCat.e(TAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
            } else {
                Place place = places.get(0);
                addMarker(place.getLatLng());
                LogCat.i(TAG, "Place details received: " + place.getName() + place.getLatLng());
                places.release();
            }
        }
    };


    /**
     * Back delivers the current choice like the accept button does, instead of leaving with no
     * result.
     */
    @Override
    public void onBackPressed() {
        setActivityResult();
    }

    /**
     * Only the first call can move the marker, and only if nothing is chosen yet. Every call
     * updates the location used by the my-location button.
     */
    @Override
    protected void onLocationChange(Location updatedloc) {
        if (!bFirstLocationSetFlag) {
            bFirstLocationSetFlag = true;
            if (myCurentLatLng == null) {
                addMarker(new LatLng(updatedloc.getLatitude(), updatedloc.getLongitude()));
            }
            if (snackbar != null && snackbar.isShown())
                snackbar.dismiss();
        }
        myCurrentLocation = updatedloc;
    }

    /**
     * Starts a reverse geocode. GeocoderHandler receives the result and hides the progress bar
     * that addMarker showed.
     */
    void getAddressFromLocation(LatLng locLatLong) {
        GeoCoder.getAddressFromLocation(locLatLong.latitude,
                locLatLong.longitude, getApplicationContext(),
                new GeocoderHandler());

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setOnMapLongClickListener(LocationPickerActivity.this);
        mMap.setOnMapClickListener(LocationPickerActivity.this);
        // Only the drag end is handled. Dropping the marker re-centers the camera and
        // reverse-geocodes the new spot through addMarker.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                addMarker(marker.getPosition());
            }
        });
        // Places the point from the extras or an earlier geocode result. If neither exists, the
        // null is ignored.
        addMarker(addressLatLong);
    }

    /**
     * The marker is created once and then reused. For every accepted point this method records the
     * choice, animates the camera, shows the progress bar and requests the address.
     */
    private void addMarker(LatLng latLng) {
        if (mMap != null && latLng != null) {
            if (myMapMarker == null) {
                myMapMarker = mMap.addMarker(new MarkerOptions().position(latLng).draggable(true));
            }
            myCurentLatLng = latLng;
            animateCamera(myCurentLatLng);
            progressBarAddress.setVisibility(View.VISIBLE);
            getAddressFromLocation(latLng);
        }
    }

    private void animateCamera(LatLng latLng) {
        // Centers on the point at a fixed zoom of 15. The marker already exists, because addMarker
        // creates it before calling this.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng).zoom(15).build();
        mMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        myMapMarker.setPosition(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        addMarker(latLng);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        addMarker(latLng);
    }

    private class GeoCodeResultReceiver extends ResultReceiver {
        public GeoCodeResultReceiver(Handler handler) {
            super(handler);
        }

        // Receives the geocoded address and moves the marker to its position.
        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {
            GeoCodedAddress geoCodedAddress = resultData.getParcelable("address");
            if (geoCodedAddress != null) {
                LogCat.i(TAG, geoCodedAddress.toString());
                double lat = geoCodedAddress.getLatitude();
                double lng = geoCodedAddress.getLongitude();
                // A latitude or longitude of exactly 0 counts as no result. For example, (0, 10)
                // is dropped.
                if (lat != 0 && lng != 0) {
                    addressLatLong = new LatLng(lat, lng);
                    // If the map is not ready, the point is only stored, and onMapReady places it.
                    if (mMap != null)
                        addMarker(addressLatLong);
                }

            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Only code 1 is handled. The finally block hides the progress bar even if reading
                // the bundle throws. Any other code leaves the bar visible.
                case 1:
                    try {
                        Bundle bundle = message.getData();
                        Address locationAddress = bundle.getParcelable("address");
                        bundle.getBoolean("success");
                    } catch (Exception e) {
                        Utility.printStackTrace(e);
                    } finally {
                        progressBarAddress.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    private void setUpToolBar() {
        toolbar = (Toolbar) findViewById(R.id.app_tl);
        // The action bar is set from the toolbar before use, and the null check covers a theme
        // that yields none.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

}
