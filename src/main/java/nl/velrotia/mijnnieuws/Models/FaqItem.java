/*
 * Holds one FAQ entry parsed from an org.json object and tied to the Topic it was loaded for. The
 * public constructor requires id, type, canonical, dataurl, question and lastmodified. It fills
 * the text and list fields only when their keys exist and leaves them null otherwise. Parceling
 * goes through a Bundle holding only the required fields and the topic, so optional fields are
 * null on the copy that CREATOR builds. As an Item it is always an ordinary row.
 */
package nl.velrotia.mijnnieuws.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqItem implements Item, Parcelable {

    /**
     * Keys shared by the JSON input and the parcel Bundle; only some of them are written to the
     * Bundle.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CANONICAL = "canonical";
    private static final String KEY_DATA_URL = "dataurl";
    private static final String KEY_QUESTION = "question";
    private static final String KEY_LAST_MODIFIED = "lastmodified";
    private static final String KEY_INTRODUCTION = "introduction";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_AUTHORITIES = "authorities";
    private static final String KEY_SUBJECTS = "subjects";
    private static final String KEY_THEMES = "themes";
    private static final String KEY_LICENSE = "license";
    private static final String KEY_RIGHTS_HOLDERS = "rightsholders";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_LOCATION = "location";
    /**
     * Used only as a Bundle key; the topic is never read from JSON.
     */
    private static final String KEY_TOPIC = "topic";

    private String id;
    private String type;
    private String canonical;
    private String dataUrl;
    private String question;
    private Date lastModified;
    private String introduction;
    /**
     * Pairs of paragraph title and paragraph text in array order; null when the content key is
     * absent.
     */
    private List<Pair<String, String>> content;
    private List<String> authorities;
    private List<String> subjects;
    private List<String> themes;
    private String license;
    private List<String> rightsholders;
    private String language;
    private String location;
    private Topic topic;

    /**
     * Required keys are read with getString, which throws JSONException when a key is missing.
     * That stops construction before any later key is read.
     */
    public FaqItem(Topic topic, JSONObject json) throws JSONException {
        id = json.getString(KEY_ID);
        type = json.getString(KEY_TYPE);
        canonical = json.getString(KEY_CANONICAL);
        dataUrl = json.getString(KEY_DATA_URL);
        question = json.getString(KEY_QUESTION);
        // Matches values ending in milliseconds and a literal Z. The UTC zone makes that Z mean
        // UTC instead of the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // A malformed date aborts construction like a missing key, so lastModified is never
            // null. writeToParcel needs a non-null date.
            lastModified = format.parse(json.getString(KEY_LAST_MODIFIED));
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
        // Optional keys are checked with has first, so their absence leaves the field null rather
        // than throwing.
        if (json.has(KEY_INTRODUCTION)) introduction = json.getString(KEY_INTRODUCTION);

        if (json.has(KEY_CONTENT)) {
            content = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(KEY_CONTENT);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonContent = jsonArray.getJSONObject(i);
                // Each content element needs both paragraphtitle and paragraph, or getString
                // throws and the whole item fails.
                String paragraphTitle = jsonContent.getString("paragraphtitle");
                String paragraph = jsonContent.getString("paragraph");
                content.add(new Pair<>(paragraphTitle, paragraph));
            }
        }

        if (json.has(KEY_AUTHORITIES)) {
            authorities = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(KEY_AUTHORITIES);
            for (int i = 0; i < jsonArray.length(); i++) {
                authorities.add(jsonArray.getString(i));
            }
        }

        if (json.has(KEY_SUBJECTS)) {
            subjects = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(KEY_SUBJECTS);
            for (int i = 0; i < jsonArray.length(); i++) {
                subjects.add(jsonArray.getString(i));
            }
        }

        if (json.has(KEY_THEMES)) {
            themes = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(KEY_THEMES);
            for (int i = 0; i < jsonArray.length(); i++) {
                themes.add(jsonArray.getString(i));
            }
        }

        if (json.has(KEY_LICENSE)) license = json.getString(KEY_LICENSE);

        if (json.has(KEY_RIGHTS_HOLDERS)) {
            rightsholders = new ArrayList<>();
            JSONArray jsonArray = json.getJSONArray(KEY_RIGHTS_HOLDERS);
            for (int i = 0; i < jsonArray.length(); i++) {
                rightsholders.add(jsonArray.getString(i));
            }
        }

        if (json.has(KEY_LANGUAGE)) language = json.getString(KEY_LANGUAGE);

        if (json.has(KEY_LOCATION)) location = json.getString(KEY_LOCATION);

        // The topic comes from the caller, not from the JSON.
        this.topic = topic;
    }

    /**
     * Reverse of writeToParcel: reads only the keys it wrote, so introduction, content and the
     * other optional fields stay null. The date is rebuilt from epoch milliseconds.
     */
    private FaqItem(Parcel parcel) {
        // The class loader lets the Bundle unparcel the nested Topic.
        Bundle bundle = parcel.readBundle(FaqItem.class.getClassLoader());
        id = bundle.getString(KEY_ID);
        type = bundle.getString(KEY_TYPE);
        canonical = bundle.getString(KEY_CANONICAL);
        dataUrl = bundle.getString(KEY_DATA_URL);
        question = bundle.getString(KEY_QUESTION);
        lastModified = new Date(bundle.getLong(KEY_LAST_MODIFIED));
        topic = bundle.getParcelable(KEY_TOPIC);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCanonical() {
        return canonical;
    }

    public String getDataUrl() {
        // Appends /?output=json unless it is already present, e.g. faq/12 gives
        // faq/12/?output=json. The check keeps repeated calls, or a value that came back through a
        // parcel, from doubling the suffix.
        return dataUrl.endsWith("/?output=json") ? dataUrl : dataUrl.concat("/?output=json");
    }

    public String getQuestion() {
        return question;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public String getIntroduction() {
        return introduction;
    }

    public List<Pair<String, String>> getContent() {
        return content;
    }

    public List<String> getAuthorities() {
        return authorities;
    }

    public List<String> getSubjects() {
        return subjects;
    }

    public List<String> getThemes() {
        return themes;
    }

    public String getLicense() {
        return license;
    }

    public List<String> getRightsholders() {
        return rightsholders;
    }

    public String getLanguage() {
        return language;
    }

    public String getLocation() {
        return location;
    }

    public Topic getTopic() {
        return topic;
    }

    //region Item

    @Override
    public boolean isSection() {
        // FAQ entries are always rows, never section headers.
        return false;
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, getId());
        bundle.putString(KEY_TYPE, getType());
        bundle.putString(KEY_CANONICAL, getCanonical());
        // Writes the suffixed URL, so the unparceled copy already stores dataUrl with
        // /?output=json.
        bundle.putString(KEY_DATA_URL, getDataUrl());
        bundle.putString(KEY_QUESTION, getQuestion());
        // Depends on lastModified being set; stored as epoch milliseconds.
        bundle.putLong(KEY_LAST_MODIFIED, getLastModified().getTime());
        bundle.putParcelable(KEY_TOPIC, getTopic());
        dest.writeBundle(bundle);
    }

    /**
     * Android reads this field to recreate FaqItem objects from a Parcel.
     */
    public static Parcelable.Creator<FaqItem> CREATOR
            = new Parcelable.Creator<FaqItem>() {

        public FaqItem createFromParcel(Parcel in) {
            return new FaqItem(in);
        }

        public FaqItem[] newArray(int size) {
            return new FaqItem[size];
        }
    };

    //endregion
}
