package rocks.keyless.app.android.location.geofence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * First result of a geocoding request: formatted address, place id and position. It travels from
 * GeoCoderService to its receiver in a Bundle, so it is Parcelable. A position of 0 means no
 * result.
 */
public class GeoCodedAddress implements Parcelable {

    private String address;
    private String placeId;
    private double latitude = 0;
    private double longitude = 0;

    public GeoCodedAddress() {
    }

    protected GeoCodedAddress(Parcel in) {
        address = in.readString();
        placeId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<GeoCodedAddress> CREATOR = new Creator<GeoCodedAddress>() {
        @Override
        public GeoCodedAddress createFromParcel(Parcel in) {
            return new GeoCodedAddress(in);
        }

        @Override
        public GeoCodedAddress[] newArray(int size) {
            return new GeoCodedAddress[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public String toString() {
        return "GeoCodedAddress{address=" + address + ", placeId=" + placeId
                + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
