/*
 * Holds one location entry of a pass: required latitude and longitude, optional altitude and
 * optional relevant text. It is parsed from org.json and moved through a Parcel in one Bundle.
 * Altitude is a boxed Double, so null means absent. writeToParcel adds that key only when a value
 * exists, and the Parcel constructor reads it only when the key is present.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The representation of a location within pass objects.
 *
 */
public class PassbookLocation implements Parcelable {

    private static final String KEY_ALTITUDE = "altitude";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RELEVANT_TEXT = "relevantText";

    private Double altitude;
    private double latitude;
    private double longitude;
    private String relevantText;

    public PassbookLocation(JSONObject json) throws JSONException {
        if (json.has(KEY_ALTITUDE)) {
            // getDouble also converts a numeric string such as "12.5"; a value that is not numeric
            // throws JSONException.
            altitude = json.getDouble(KEY_ALTITUDE);
        }

        // Latitude and longitude are required; a missing key throws JSONException.
        latitude = json.getDouble(KEY_LATITUDE);
        longitude = json.getDouble(KEY_LONGITUDE);

        // Missing relevant text becomes an empty string.
        relevantText = json.optString(KEY_RELEVANT_TEXT);
    }

    public PassbookLocation(Parcel parcel) {
        Bundle data = parcel.readBundle(PassbookLocation.class.getClassLoader());

        // The containsKey guard keeps altitude null when it was never written; getDouble alone
        // would return 0.0.
        if (data.containsKey(KEY_ALTITUDE)) {
            altitude = data.getDouble(KEY_ALTITUDE);
        }

        latitude = data.getDouble(KEY_LATITUDE);
        longitude = data.getDouble(KEY_LONGITUDE);

        relevantText = data.getString(KEY_RELEVANT_TEXT);
    }

    public Double getAltitude() {
        return altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRelevantText() {
        return relevantText;
    }

    public static Creator<PassbookLocation> CREATOR = new Creator<PassbookLocation>() {
        @Override
        public PassbookLocation[] newArray(int size) {
            return new PassbookLocation[size];
        }

        @Override
        public PassbookLocation createFromParcel(Parcel parcel) {
            return new PassbookLocation(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();

        // The key is skipped for a null altitude, which keeps it null on read. Unboxing null for
        // putDouble would throw NullPointerException.
        if (null != getAltitude()) {
            data.putDouble(KEY_ALTITUDE, getAltitude());
        }

        data.putDouble(KEY_LATITUDE, getLatitude());
        data.putDouble(KEY_LONGITUDE, getLongitude());
        data.putString(KEY_RELEVANT_TEXT, getRelevantText());

        parcel.writeBundle(data);
    }
}
