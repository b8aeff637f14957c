/*
 * Holds one news topic built from a Gson JSON object: its id, title, an optional Base64 icon, and
 * lists of Newsfeed and Faqfeed children, each built by its own create method. Every topic acts as
 * a section row in a sectioned list. The Parcel constructor and writeToParcel pass the same five
 * values through one Bundle. The decoded icon bitmap is cached lazily and is not written to the
 * parcel, so a copy rebuilt from a parcel decodes the icon again on first use.
 */
package nl.velrotia.mijnnieuws.Models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;

public class Topic implements Item, Parcelable {
    /**
     * These constants are both the JSON field names read in create and the Bundle keys used by the
     * parcel methods, so renaming one changes both formats.
     */
    private static final String KEY_ID                      = "id";
    private static final String KEY_TITLE                   = "title";
    private static final String KEY_ICON                    = "icon";
    private static final String KEY_NEWS_FEEDS              = "newsfeeds";
    private static final String KEY_FAQ_FEEDS               = "faqfeeds";

    private String id;
    private String title;
    private ArrayList<Newsfeed> newsfeeds;
    private ArrayList<Faqfeed> faqfeeds;
    private String icon;
    /**
     * Decoded form of icon, filled on the first getCachedIcon call that succeeds and left out of
     * writeToParcel.
     */
    private Bitmap cachedIcon;

    // Constructors & parcelable

    private Topic() {
    }

    private Topic(Parcel parcel) {
        // The whole object arrives as one Bundle. The class loader lets the Bundle rebuild the
        // Newsfeed and Faqfeed parcelables inside the two lists.
        Bundle data = parcel.readBundle(Topic.class.getClassLoader());

        id = data.getString(KEY_ID);
        title = data.getString(KEY_TITLE);
        icon = data.getString(KEY_ICON);
        newsfeeds = data.getParcelableArrayList(KEY_NEWS_FEEDS);
        faqfeeds = data.getParcelableArrayList(KEY_FAQ_FEEDS);
    }

    public static Topic create(JsonObject jsonObject) {
        Topic topic = new Topic();
        // The id and title keys are required. Gson's get returns null for a missing key, so
        // getAsString then throws NullPointerException.
        topic.id = jsonObject.get(KEY_ID).getAsString();
        topic.title = jsonObject.get(KEY_TITLE).getAsString();
        // The icon is optional; a missing key leaves it null, and getCachedIcon then returns null.
        topic.icon = jsonObject.has(KEY_ICON) ? jsonObject.get(KEY_ICON).getAsString() : null;

        topic.newsfeeds = new ArrayList<>();
        topic.faqfeeds = new ArrayList<>();

        // Both feed arrays are required, since getAsJsonArray returns null for a missing key and
        // size() would then throw. Each element must be a JSON object, and the lists keep the JSON
        // order.
        JsonArray newsfeedsJson = jsonObject.getAsJsonArray(KEY_NEWS_FEEDS);
        for (int i = 0; i < newsfeedsJson.size(); i++) {
            JsonObject newsfeedJson = newsfeedsJson.get(i).getAsJsonObject();
            topic.newsfeeds.add(Newsfeed.create(newsfeedJson));
        }

        JsonArray faqfeedsJson = jsonObject.getAsJsonArray(KEY_FAQ_FEEDS);
        for (int i = 0; i < faqfeedsJson.size(); i++) {
            JsonObject faqfeedJson = faqfeedsJson.get(i).getAsJsonObject();
            topic.faqfeeds.add(Faqfeed.create(faqfeedJson));
        }

        return topic;
    }

    public static Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }

        @Override
        public Topic createFromParcel(Parcel parcel) {
            return new Topic(parcel);
        }
    };

    // Getters

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Newsfeed> getNewsfeeds() {
        return newsfeeds;
    }

    public ArrayList<Faqfeed> getFaqfeeds() {
        return faqfeeds;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Three cases: with no icon it returns null; once decoded it returns the same Bitmap;
     * otherwise it decodes the Base64 text into bytes, then into a Bitmap, and stores it. If
     * BitmapFactory cannot read the bytes it returns null, cachedIcon stays null, and the next
     * call decodes again.
     */
    public Bitmap getCachedIcon() {
        if (icon == null) {
            return null;
        }
        else if (cachedIcon != null) {
            return cachedIcon;
        }
        else {
            // Malformed input throws IllegalArgumentException.
            byte[] decodedBytes = Base64.decode(icon, Base64.DEFAULT);
            cachedIcon = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            return cachedIcon;
        }
    }

    // Item interface

    @Override
    public boolean isSection() {
        // Every topic reports itself as a section entry to the SectionListView item contract.
        return true;
    }

    // Parcelable interface

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the same keys the Parcel constructor reads; the two methods must change together.
        Bundle data = new Bundle();
        data.putString(KEY_ID, getId());
        data.putString(KEY_TITLE, getTitle());
        data.putString(KEY_ICON, getIcon());
        data.putParcelableArrayList(KEY_NEWS_FEEDS, getNewsfeeds());
        data.putParcelableArrayList(KEY_FAQ_FEEDS, getFaqfeeds());

        parcel.writeBundle(data);
    }
}
