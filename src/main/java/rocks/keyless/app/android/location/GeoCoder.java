package rocks.keyless.app.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import rocks.keyless.app.android.Utility.LogCat;
import rocks.keyless.app.android.Utility.Utility;

/**
 * Static helpers that run Android Geocoder lookups off the caller's thread and post the first
 * match to a Handler.
 */
public class GeoCoder {

	public static int RESULT_ADDRESS_FROM_LOCATION = 1;
	public static int RESULT_ADDRESS_FROM_NAME = 2;
	
	/**
	 * Returns the address (in Address object) for given location in address handler object (from Geocoder)
     *
	 * @param latitude The latitude for which the address should be looked up.
	 * @param longitude The longitude for which the address should be looked up.
	 * @param context Application's context.
	 * @param handler The handler to receive the result after the address lookup.
	 */
	public static void getAddressFromLocation(final double latitude,
											  final double longitude,
											  final Context context,
                                              final Handler handler) {

		// Geocoder calls block on network I/O, so each lookup gets its own new thread and the
		// calling thread is never held up.
		Thread thread = new Thread() {
			@Override public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				Address result = null;
				try {
					// Only one result is requested. A null or empty list leaves result null, which
					// processAddress reports with success false.
					List<Address> list = geocoder.getFromLocation(
							latitude, longitude, 1);
					if (list != null && list.size() > 0) {
						result = list.get(0);
					}
				} catch (IOException e) {
					LogCat.e("LocationAddress",
							"Unable connect to Geocoder", e);
					// The finally block still runs after this return, so the handler always gets a
					// message, with a null address when the lookup failed.
					return;
				}
                finally {
                    processAddress(handler, RESULT_ADDRESS_FROM_LOCATION, result);
                }
	        }
		};
		thread.start();
	}
    

    /**
     * Returns the address (in Address object) for given name in address handler object
     *
     * @param context Application's context.
     * @param locName The name for which address should be fetched.
     * @param handler The handler to receive the result after the address lookup.
     */
    public static void getAddressFromName(final Context context,
                                          final String locName,
                                          final Handler handler) {

        Thread thread = new Thread() {
            @Override public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                Address result = null;
                try {
                    List<Address> list = geocoder.getFromLocationName(locName, 1);
                    if (list != null && list.size() > 0) {
                        result = list.get(0);
                    }
                } catch (IOException e) {
                    LogCat.e("LocationAddress",
                            "Unable connect to Geocoder", e);
                    return;
                }
                finally {
                    processAddress(handler, RESULT_ADDRESS_FROM_NAME, result);
                }
            }
        };
        thread.start();
    }

    /**
     * Sends the looked-up address and its validity to the given handler.
     *
     * @param handler           The handler to receive the result.
     * @param resultCode        The code stored in the message's what field.
     * @param address           The address found, or null if none was found.
     */
    private static void processAddress(Handler handler,
                                       int resultCode,
                                       Address address) {

        Message message = Message.obtain();
        message.setTarget(handler);

        // Both branches set what to resultCode, so receivers tell the two lookups apart by what
        // and read "address" and "success" from the data bundle.
        if (address != null) {
            message.what = resultCode;
            Bundle bundle = new Bundle();
            bundle.putParcelable("address", address);
            if (isAdressValid(address)) {
                bundle.putBoolean("success", true);
            }
            else {
                bundle.putBoolean("success", false);
            }
            message.setData(bundle);
        }
        else {
            message.what = resultCode;
            Bundle bundle = new Bundle();
            // The "address" key is put even when null, so the bundle always carries both keys.
            bundle.putParcelable("address", null);
            bundle.putBoolean("success", false);
            message.setData(bundle);
        }
        message.sendToTarget();
    }

    public static String getAddressString(Address address) {
	    StringBuilder addrssStr = new StringBuilder();
        try {
            // getMaxAddressLineIndex() returns the largest index in use, so it is inclusive
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addrssStr.append(address.getAddressLine(i)).append("\n");
            }
        }
        catch(Exception e) {
            Utility.printStackTrace(e);
        }
        return addrssStr.toString();
    }

    public static boolean isAdressValid(Address address) {
        if (address.getMaxAddressLineIndex() >= 2) {
            if (!TextUtils.isEmpty(address.getPostalCode())) {

            }
        }
        return true;
    }

    /**
     * Overload for a LatLng; it only unpacks the coordinates and forwards them with the arguments
     * reordered.
     */
    public static void getAddressFromLocation(Context context, LatLng locLatLong, Handler handler) {
        getAddressFromLocation(locLatLong.latitude, locLatLong.longitude, context, handler);
    }
}
