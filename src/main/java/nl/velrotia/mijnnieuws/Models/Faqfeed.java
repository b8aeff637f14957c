/*
 * Holds a subtopic name and its feed URL, built from a Gson JsonObject through create or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor exchange a Bundle under the same two
 * keys, so a parceled copy carries both values unchanged.
 */
package nl.velrotia.mijnnieuws.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class Faqfeed implements Parcelable {
    private static final String KEY_SUBTOPIC = "subtopic";
    private static final String KEY_URL = "url";

    private String subtopic;
    private String url;

    private Faqfeed() {

    }

    /**
     * Both subtopic and url must be present; a missing key makes get return null and getAsString
     * then fails.
     */
    public static Faqfeed create(JsonObject json) {
        Faqfeed faqfeed = new Faqfeed();
        faqfeed.subtopic = json.get(KEY_SUBTOPIC).getAsString();
        faqfeed.url = json.get(KEY_URL).getAsString();
        return faqfeed;
    }

    public String getSubtopic() {
        return subtopic;
    }

    public String getUrl() {
        return url;
    }

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SUBTOPIC, getSubtopic());
        bundle.putString(KEY_URL, getUrl());
        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<Faqfeed> CREATOR
            = new Parcelable.Creator<Faqfeed>() {

        public Faqfeed createFromParcel(Parcel in) {
            return new Faqfeed(in);
        }

        public Faqfeed[] newArray(int size) {
            return new Faqfeed[size];
        }
    };

    /**
     * Public so CREATOR can call it; reads back the two strings that writeToParcel stored.
     */
    public Faqfeed(Parcel parcel) {
        Bundle bundle = parcel.readBundle(Faqfeed.class.getClassLoader());
        subtopic = bundle.getString(KEY_SUBTOPIC);
        url = bundle.getString(KEY_URL);
    }

    //endregion
}
