/*
 * Reads one beacon entry of a pass: a required proximity UUID, optional major and minor numbers,
 * and optional relevant text. It also moves these values through a Parcel in one Bundle. Major and
 * minor are boxed Shorts, so null means absent. Both parcel methods keep that meaning by writing a
 * key only when the value is set and reading it only when the key is present.
 */
package re.notifica.passbook;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * The representation of a beacon within pass objects.
 *
 */
public class PassbookBeacon implements Parcelable {

    private static final String KEY_MAJOR = "major";
    private static final String KEY_MINOR = "minor";

    private static final String KEY_PROXIMITY_UUID = "proximityUUID";
    private static final String KEY_RELEVANT_TEXT = "relevantText";

    private Short major;
    private Short minor;

    private String proximityUUID;
    private String relevantText;

    public PassbookBeacon(JSONObject json) throws JSONException {
        if (json.has(KEY_MAJOR)) {
            // getInt followed by a cast keeps only the low 16 bits, so a JSON major of 40000 is
            // stored as -25536.
            major = (short) json.getInt(KEY_MAJOR);
        }

        if (json.has(KEY_MINOR)) {
            minor = (short) json.getInt(KEY_MINOR);
        }

        proximityUUID = json.getString(KEY_PROXIMITY_UUID);
        // optString yields an empty string when the key is missing.
        relevantText = json.optString(KEY_RELEVANT_TEXT);
    }

    public PassbookBeacon(Parcel parcel) {
        Bundle data = parcel.readBundle(PassbookBeacon.class.getClassLoader());

        // The containsKey guard keeps major null when it was never written; getShort alone would
        // return 0.
        if (data.containsKey(KEY_MAJOR)) {
            major = data.getShort(KEY_MAJOR);
        }

        if (data.containsKey(KEY_MINOR)) {
            minor = data.getShort(KEY_MINOR);
        }

        // The proximity UUID key is always written by writeToParcel, so it is read without a
        // guard.
        proximityUUID = data.getString(KEY_PROXIMITY_UUID);
        relevantText = data.getString(KEY_RELEVANT_TEXT);
    }

    public Short getMajor() {
        return major;
    }

    public Short getMinor() {
        return minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public String getRelevantText() {
        return relevantText;
    }

    public static Creator<PassbookBeacon> CREATOR = new Creator<PassbookBeacon>() {
        @Override
        public PassbookBeacon[] newArray(int size) {
            return new PassbookBeacon[size];
        }

        @Override
        public PassbookBeacon createFromParcel(Parcel parcel) {
            return new PassbookBeacon(parcel);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Bundle data = new Bundle();

        // The key is skipped when the value is null, so the reader restores null rather than 0.
        // Unboxing a null Short for putShort would also throw NullPointerException.
        if (null != getMajor()) {
            data.putShort(KEY_MAJOR, getMajor());
        }

        if (null != getMinor()) {
            data.putShort(KEY_MINOR, getMinor());
        }

        data.putString(KEY_PROXIMITY_UUID, getProximityUUID());
        data.putString(KEY_RELEVANT_TEXT, getRelevantText());

        parcel.writeBundle(data);
    }
}
