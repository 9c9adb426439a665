/*
 * Geocodes a place name by sending a GET query to the URL held in the geocode_url string resource,
 * then passes the first parsed match back through a ResultReceiver. Callers use the static
 * getLocationFromName, which packs the name, optional country and receiver into an intent. The
 * IntentService then runs onHandleIntent on its worker thread, handling queued requests one at a
 * time. handleActionGeocode builds the query, sendData and getData fetch the body, and
 * parseAddress turns the JSON into a GeoCodedAddress that is sent under the key "address" with
 * result code 0.
 */
package rocks.keyless.app.android.location.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import rocks.keyless.app.android.R;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class GeoCoderService extends IntentService {

	/**
	 * Location service to find the location of the place user entered. 
	 */
	// HTTP User-Agent
	public static String USER_AGENT = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";
	private static String TAG = "GeoCoderService";
	/**
	 * Used as the connect and read timeout; 30 * 1000 ms is 30 seconds.
	 */
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * The action and extra keys are shared by getLocationFromName and onHandleIntent; an intent
	 * whose action is not ACTION_GEOCODE is ignored.
	 */
	private static final String ACTION_GEOCODE = "rocks.keyless.app.android.location.geofence.action.GEOCODE";

	private static final String EXTRA_ADDRESS = "rocks.keyless.app.android.location.geofence.extra.PARAM_ADDRESS";
	private static final String EXTRA_COUNTRY = "rocks.keyless.app.android.location.geofence.extra.PARAM_COUNTRY";
	private static final String EXTRA_RECEIVER = "rocks.keyless.app.android.location.geofence.extra.PARAM_RECEIVER";

	/**
	 * Starts this service to perform action Geocode with the given parameters. If
	 * the service is already performing a task this action will be queued.
	 * 
	 * @see IntentService
	 */
	public static void getLocationFromName(Context context, String location, String country, ResultReceiver resReceiver) {
		Intent intent = new Intent(context, GeoCoderService.class);
		intent.putExtra(EXTRA_ADDRESS, location);
		intent.putExtra(EXTRA_COUNTRY, country);
		intent.setAction(ACTION_GEOCODE);
		intent.putExtra(EXTRA_RECEIVER, resReceiver);
		context.startService(intent);
	}

	public GeoCoderService() {
		super("GeoCoderService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_GEOCODE.equals(action)) {
				final String address = intent.getStringExtra(EXTRA_ADDRESS);
				final String country = intent.getStringExtra(EXTRA_COUNTRY);
				// The receiver may be null; the lookup still runs, but handleActionGeocode then
				// drops its result.
				final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
				handleActionGeocode(address, country, receiver);
			}
		}
	}

	/**
	 * Handle action Geocode in the provided background thread with the provided
	 * parameters.
	 */
	private void handleActionGeocode(final String address, String country, ResultReceiver resReceiver) {
		try {
			String URL = getString(R.string.geocode_url);
			// Both values are URL-encoded as UTF-8, so address "Main St" with country "US" gives
			// address=Main+St&components=country%3AUS. A null address makes encode throw, and the
			// catch below only logs it, so the receiver gets nothing.
			String data = "address=" + URLEncoder.encode(address, "UTF-8");
			if (country != null) {
				data += ("&components=" + URLEncoder.encode("country:" + country, "UTF-8"));
			}
			URL += "?" + data;
			String response = sendData(URL);
			// parseAddress always returns an object, so a non-OK status or a parse failure still
			// reaches the receiver as an empty GeoCodedAddress rather than null.
			GeoCodedAddress geoAddress = parseAddress(response);
			if (resReceiver != null) {
				Bundle resBundle = new Bundle();
				resBundle.putParcelable("address", geoAddress);
				resReceiver.send(0, resBundle);
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
	}

	/**
	 * Returns the body only for HTTP 200; any other code or any exception leaves null. The cast
	 * requires an https URL, and the finally block disconnects on every path once a connection
	 * exists.
	 */
	private String sendData(String URL) {
		String ret = null;
		HttpsURLConnection conn = null;
		try {
			URL obj = new URL(URL);
			conn = (HttpsURLConnection) obj.openConnection();

			// add request header
			conn.setRequestProperty("User-Agent", USER_AGENT);
			conn.setRequestMethod("GET");
			// The same 30 second limit applies separately to connecting and to reading, and this
			// blocks the service's worker thread while it waits.
			conn.setConnectTimeout(READ_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.connect();

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpsURLConnection.HTTP_OK) {
				ret = getData(conn.getInputStream());
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ret;
	}

	private String getData(InputStream inStr) {
		String returnValue = null;
		if (inStr != null) {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(inStr));
				StringBuilder response = new StringBuilder();
				String inputLine;
				// readLine drops line terminators, so the lines are joined with no separator; the
				// JSON parsed later does not depend on line breaks.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				returnValue = response.toString();
			} catch (Exception e) {
				LogCat.e(TAG, "Can not get InputStream from HTTP connection..", e);
			}
		}
		return returnValue;
	}

	private GeoCodedAddress parseAddress(String response) {
		GeoCodedAddress address = new GeoCodedAddress();
		try {
			JSONObject jAddObj = new JSONObject(response);
			String status = Utility.getParsedJsonString(jAddObj, "status");
			// Only a status of OK, in any letter case, is parsed, and only the first entry of
			// results is read. If geometry is absent, the coordinates are never set.
			if (status != null && status.equalsIgnoreCase("OK")) {
				JSONArray jArr = Utility.getParsedJsonArray(jAddObj, "results");
				if (jArr != null && jArr.length() > 0) {
					JSONObject jObj = jArr.getJSONObject(0);
					if (jObj != null) {
						String addStr = Utility.getParsedJsonString(jObj, "formatted_address");
						String placeId = Utility.getParsedJsonString(jObj, "place_id");
						address.setAddress(addStr);
						address.setPlaceId(placeId);

						jObj = Utility.getParsedJsonObject(jObj, "geometry");
						if (jObj != null) {
							jObj = Utility.getParsedJsonObject(jObj, "location");
							double lat = Utility.getParsedJsonDouble(jObj, "lat");
							double lng = Utility.getParsedJsonDouble(jObj, "lng");
							address.setLatitude(lat);
							address.setLongitude(lng);
						}
					}
				}
			}
		} catch (Exception e) {
			Utility.printStackTrace(e);
		}
		return address;
	}
}
