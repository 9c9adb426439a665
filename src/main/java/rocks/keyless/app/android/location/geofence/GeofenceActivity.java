/*
 * Base activity that registers geofences once location access is available. It asks for fine
 * location permission, connects a Play services GoogleApiClient, and on connection hands the
 * client to a GeofenceUtility that starts geofencing. GeofenceUtility reports back through the
 * listener methods, which store the geofence status in shared preferences and broadcast a message.
 * Because connectGoogleApiClient skips connecting while that stored status is true, later calls do
 * nothing once geofences have been added. The client stays in mApiClient from the first connect
 * until onDestroy clears it.
 */
package rocks.keyless.app.android.location.geofence;

import android.Manifest;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import rocks.keyless.app.android.R;
import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.RentlySharedPreference;
import rocks.keyless.app.android.Utility.Utility;
import rocks.keyless.app.android.location.gps.GPSUtility;
import rocks.keyless.app.android.mainView.MessageReceiver;
import rocks.keyless.app.android.mainView.PermissionActivity;

public class GeofenceActivity extends PermissionActivity implements
					GoogleApiClient.ConnectionCallbacks,
					GoogleApiClient.OnConnectionFailedListener,
					GeofenceUtility.GeofenceListener {

	/**
	 * mApiClient is null until connectGoogleApiClient creates it, and again after
	 * disconnectGoogleApiClient; geofenceUtility is only set in onConnected.
	 */
	protected GoogleApiClient mApiClient;
	protected GeofenceUtility geofenceUtility;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// sp must be set before connectGoogleApiClient reads the geofence and agent flags from
			// it.
			sp = RentlySharedPreference.getInstance(this);
			connectGoogleApiClient();
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	protected void connectGoogleApiClient() {
		if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (GPSUtility.checkPlayServices(this) && Utility.isGpsEnabled(this)) {
				// Connects only while geofencing is not marked enabled and the user is not an
				// agent. An existing client that is not connected is reconnected rather than
				// replaced.
				if (!RentlySharedPreference.isGeofenceEnabled(sp) && !RentlySharedPreference.isAgent(sp)) {
					if (mApiClient == null) {
						mApiClient = GeofenceUtility.getGoogleApiClient(this, this, this);
						mApiClient.connect();
					} else if (!mApiClient.isConnected()) {
						mApiClient.connect();
					}
				} else {
					LogCat.i(GeofenceUtility.TAG, "GeofenceActivity geofence already enabled...");
				}
			}
		} else {
			// Without permission, only the request is made; onPermissionGranted calls this method
			// again, and that call then passes the permission check.
			requestForLocation();
		}
	}

	protected void requestForLocation() {
		requestPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
							new String[] { "Allow Rently Keyless to access this device's location?" });
	}

	protected void disconnectGoogleApiClient() {
		if (mApiClient != null) {
			mApiClient.disconnect();
			// The field is cleared whether the client was connected or still connecting.
			mApiClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		disconnectGoogleApiClient();
	}

	@Override
	public void onPermissionGranted(String permission) {
		connectGoogleApiClient();
	}

	@Override
	public void onPermissionDenied(String permission) {
		Utility.showMessage("Location permission denied...", this);
	}

	@Override
	public void onConnected(Bundle bundle) {
		LogCat.i(GeofenceUtility.TAG, "GeofenceActivity GoogleApiClient onConnected()");
		if (mApiClient != null) {
			// A new GeofenceUtility is created on every connection, replacing any earlier one.
			geofenceUtility = new GeofenceUtility(this, mApiClient, this);
			geofenceUtility.startGeofence();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		LogCat.i(GeofenceUtility.TAG, "GeofenceActivity GoogleApiClient onConnectionSuspended()");
		// On suspension, geofencing is stopped through the last GeofenceUtility, if a connection
		// ever created one.
		if (mApiClient != null) {
			if (geofenceUtility != null) {
				geofenceUtility.stopGeofence();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LogCat.i(GeofenceUtility.TAG, "GeofenceActivity GoogleApiClient onConnectionFailed()");
		if (result.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				result.startResolutionForResult(this, 9620);
			} catch (IntentSender.SendIntentException e) {
				LogCat.e(GeofenceUtility.TAG, "GeofenceActivity Exception while resolving connection error.", e);
			}
		} else {
			int errCode = result.getErrorCode();
			LogCat.e(GeofenceUtility.TAG, "GeofenceActivity Connection to Google Play services failed with error code " + errCode);
		}

		// Runs on every failure, resolvable or not, so the stored status becomes false and a
		// removal broadcast goes out even while a resolution activity is open.
		onGeofenceRemoved(mApiClient, true);
	}

	@Override
	public void onGeofenceAdded(GoogleApiClient apiClient, boolean bRemoveClient) {
		RentlySharedPreference.setGeofenceStatus(sp, true);
		MessageReceiver.sendBroadcast(this, getString(R.string.geofence_added));
	}

	@Override
	public void onGeofenceRemoved(GoogleApiClient apiClient, boolean bRemoveClient) {
		RentlySharedPreference.setGeofenceStatus(sp, false);
		MessageReceiver.sendBroadcast(this, getString(R.string.geofence_removed));
	}

	@Override
	public void onError(String errMsg, Status status) {
		// An error clears the stored status, so a later connectGoogleApiClient will try again; a
		// null message skips only the broadcast.
		RentlySharedPreference.setGeofenceStatus(sp, false);
		if (errMsg != null) {
			MessageReceiver.sendBroadcast(this, errMsg, true);
		}
	}
}
