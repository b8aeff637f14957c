/*
 * Pairs a subtopic name with the URL of its news feed, created from a Gson JsonObject by create or
 * restored from a Parcel. The Bundle written by writeToParcel and read by the Parcel constructor
 * uses the same two keys, so both strings come back unchanged from a parcel.
 */
package nl.velrotia.mijnnieuws.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class Newsfeed implements Parcelable {
    private static final String KEY_SUBTOPIC = "subtopic";
    private static final String KEY_URL = "url";

    private String subtopic;
    private String url;

    private Newsfeed() {

    }

    /**
     * Requires both subtopic and url; a missing key makes get return null and getAsString then
     * fails.
     */
    public static Newsfeed create(JsonObject json) {
        Newsfeed newsfeed = new Newsfeed();
        newsfeed.subtopic = json.get(KEY_SUBTOPIC).getAsString();
        newsfeed.url = json.get(KEY_URL).getAsString();
        return newsfeed;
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

    public static Parcelable.Creator<Newsfeed> CREATOR
            = new Parcelable.Creator<Newsfeed>() {

        public Newsfeed createFromParcel(Parcel in) {
            return new Newsfeed(in);
        }

        public Newsfeed[] newArray(int size) {
            return new Newsfeed[size];
        }
    };

    /**
     * Public so CREATOR can call it; reads back exactly the two strings that writeToParcel stored.
     */
    public Newsfeed(Parcel parcel) {
        Bundle bundle = parcel.readBundle(Newsfeed.class.getClassLoader());
        subtopic = bundle.getString(KEY_SUBTOPIC);
        url = bundle.getString(KEY_URL);
    }

    //endregion
}
