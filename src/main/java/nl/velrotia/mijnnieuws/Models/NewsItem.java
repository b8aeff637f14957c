/*
 * Represents one news entry read from an XML item element and tied to the Topic of its feed.
 * create takes the text of the first title, link, description, guid and pubDate element under the
 * given element and parses the date. Items sort newest first, with the title breaking ties. They
 * travel as a Bundle inside a Parcel and act as ordinary rows rather than section headers.
 */
package nl.velrotia.mijnnieuws.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;

import org.w3c.dom.Element;

public class NewsItem implements Item, Comparable<NewsItem>, Parcelable {

    private static final String KEY_TITLE = "title";
    private static final String KEY_LINK = "link";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_PUBLISH_DATE = "pubDate";
    private static final String KEY_GUID = "guid";
    private static final String KEY_TOPIC = "topic";

    private String title;
    private String link;
    private String description;
    private Date publishDate;
    private String guid;
    private Topic topic;

    /**
     * Private so instances come only from create or a Parcel, which set the fields directly.
     */
    private NewsItem() {

    }

    /**
     * Public so CREATOR can call it; restores all six fields, the date from epoch milliseconds.
     */
    public NewsItem(Parcel parcel) {
        Bundle bundle = parcel.readBundle(NewsItem.class.getClassLoader());
        title = bundle.getString(KEY_TITLE);
        link = bundle.getString(KEY_LINK);
        description = bundle.getString(KEY_DESCRIPTION);
        publishDate = new Date(bundle.getLong(KEY_PUBLISH_DATE));
        guid = bundle.getString(KEY_GUID);
        topic = bundle.getParcelable(KEY_TOPIC);
    }

    public static NewsItem create(Topic topic, Element xml) {
        NewsItem item = new NewsItem();
        // getElementsByTagName searches all descendants and item(0) takes the first match. A
        // missing tag gives null, and the getTextContent call then fails.
        item.title = xml.getElementsByTagName(KEY_TITLE).item(0).getTextContent();
        item.link = xml.getElementsByTagName(KEY_LINK).item(0).getTextContent();
        item.description = xml.getElementsByTagName(KEY_DESCRIPTION).item(0).getTextContent();
        item.guid = xml.getElementsByTagName(KEY_GUID).item(0).getTextContent();

        // Locale.US lets English day and month names such as Mon and Jan parse whatever the
        // device's default locale is; zzz accepts zone names such as GMT.
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            item.publishDate = format.parse(xml.getElementsByTagName(KEY_PUBLISH_DATE).item(0).getTextContent());
        } catch (ParseException e) {
            // Like a missing tag, an unreadable date makes the item invalid.
            throw new IllegalArgumentException(e);
        }

        item.topic = topic;

        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getGuid() {
        return guid;
    }

    public Topic getTopic() {
        return topic;
    }

    //region Item

    @Override
    public boolean isSection() {
        return false;
    }

    //endregion

    //region Comparable

    @Override
    public int compareTo(@NonNull NewsItem another) {
        if (this == another) return 0;

        // Example: if this item is newer, the date comparison is positive and becomes negative, so
        // this item sorts first. Equal dates fall back to ascending title order, e.g. Alpha before
        // Beta.
        int result = getPublishDate().compareTo(another.getPublishDate());
        if (result != 0) {
            result = result * -1; // Reversed order.
        } else {
            result = getTitle().compareTo(another.getTitle());
        }

        return result;
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, getTitle());
        bundle.putString(KEY_LINK, getLink());
        bundle.putString(KEY_DESCRIPTION, getDescription());
        // Needs a publish date; stored as epoch milliseconds.
        bundle.putLong(KEY_PUBLISH_DATE, getPublishDate().getTime());
        bundle.putString(KEY_GUID, getGuid());
        bundle.putParcelable(KEY_TOPIC, getTopic());
        dest.writeBundle(bundle);
    }

    public static Parcelable.Creator<NewsItem> CREATOR
            = new Parcelable.Creator<NewsItem>() {

        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    //endregion
}
