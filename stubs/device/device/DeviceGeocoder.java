// Stands in for the device's geocoding backend behind android.location.Geocoder (on a phone, the
// platform's network geocoding service): a Robolectric shadow that asks the geocoding service of
// the stand-in backend (the app's geocode_url setting, "address=" or "latlng=") and turns its
// results into Address objects. Robolectric's own Geocoder shadow knows no places.
package device;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        // Always true in this shadow, while the platform's Geocoder.isPresent reports whether the
        // device has a geocoding backend.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // There is no range check here, unlike Android's Geocoder, which throws
        // IllegalArgumentException for a latitude outside -90 to 90 or a longitude outside -180 to
        // 180.
        return ask("latlng=" + latitude + "," + longitude, maxResults);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // A null locationName fails in URLEncoder.encode with NullPointerException, where
        // Android's Geocoder throws IllegalArgumentException.
        return ask("address=" + URLEncoder.encode(locationName, "UTF-8"), maxResults);
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocationName(locationName, maxResults));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }

    /** The bounds are not applied: the stand-in's table of places is small. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude,
                                                double upperRightLongitude) throws IOException {
        return getFromLocationName(locationName, maxResults);
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                       double lowerLeftLongitude, double upperRightLatitude,
                                       double upperRightLongitude, Geocoder.GeocodeListener listener) {
        getFromLocationName(locationName, maxResults, listener);
    }

    private static List<Address> ask(String query, int maxResults) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("geocode_url", "string", app.getPackageName());
        HttpsURLConnection connection = (HttpsURLConnection) new URL(app.getString(id) + "?" + query).openConnection();
        JsonObject reply;
        try (InputStream in = connection.getInputStream()) {
            reply = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
        List<Address> addresses = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("results")) {
            if (addresses.size() >= maxResults) {
                break;
            }
            JsonObject result = e.getAsJsonObject();
            JsonObject location = result.getAsJsonObject("geometry").getAsJsonObject("location");
            // Each Address takes the JVM default locale, not the locale the Geocoder was built
            // with, which Android's Geocoder uses.
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, result.get("formatted_address").getAsString());
            address.setFeatureName(result.get("formatted_address").getAsString());
            address.setLatitude(location.get("lat").getAsDouble());
            address.setLongitude(location.get("lng").getAsDouble());
            for (JsonElement c : result.getAsJsonArray("address_components")) {
                JsonObject component = c.getAsJsonObject();
                String type = component.getAsJsonArray("types").get(0).getAsString();
                String name = component.get("long_name").getAsString();
                if (type.equals("locality")) {
                    address.setLocality(name);
                } else if (type.equals("administrative_area_level_1")) {
                    address.setAdminArea(name);
                } else if (type.equals("postal_code")) {
                    address.setPostalCode(name);
                }
            }
            addresses.add(address);
        }
        return addresses;
    }
}
