/*
 * Keeps per-user settings in three private SharedPreferences files: followed topics, favourite
 * news and FAQ items, and the notification switch. Callers get the single instance through
 * sharedInstance. Every method reads its files through the context stored by the latest
 * sharedInstance call. Favourites are kept as string sets of Gson JSON, one set per kind. Each
 * change reads the set, edits a copy and writes it back with apply. Lookups and removals match
 * news items by guid and FAQ items by id. The notification methods tell the Notificare SDK first
 * and then record the choice with commit.
 */
package nl.velrotia.mijnnieuws.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.NewsItem;

import re.notifica.Notificare;

public class UserPreferences {

    /**
     * Created lazily on the first sharedInstance call and, being static, kept for as long as the
     * class is loaded.
     */
    private static UserPreferences instance;
    /**
     * Replaced on every sharedInstance call; all preference reads and writes go through it.
     */
    private Context context;

    /**
     * Private so that sharedInstance is the only way to obtain an instance.
     */
    private UserPreferences() {

    }

    /**
     * Returns the one shared instance, creating it on first use. It always overwrites the context
     * with the argument, so later calls use the most recent caller's context until sharedInstance
     * runs again.
     */
    public static UserPreferences sharedInstance(Context context) {
        if (instance == null) instance = new UserPreferences();
        instance.context = context;
        return instance;
    }

    //region Topics

    public List<String> getFollowedTopicsIds() {
        // Keys of this file are returned as topic ids; a key counts only when its stored value is
        // true.
        SharedPreferences topicsPreferences = context.getSharedPreferences("preferences_topics", Context.MODE_PRIVATE);
        List<String> followedTopics = new ArrayList<>();

        // getAll is used only to list the keys, and each value is read again through getBoolean,
        // which throws if a key holds a non-boolean value. The result follows the map's iteration
        // order, not any sorted order.
        Map<String, ?> allEntries = topicsPreferences.getAll();
        for (String key : allEntries.keySet()) {
            if (topicsPreferences.getBoolean(key, false)) {
                followedTopics.add(key);
            }
        }

        // An empty file gives an empty list, never null.
        return followedTopics;
    }

    //endregion

    //region Favourites

    public boolean isInFavourites(String type, Object anyItem) {
        // Stays false for any type other than NEWS or FAQ, and when the object does not match the
        // type, e.g. type NEWS with a FaqItem.
        boolean isInFavourites = false;
        if (type.equals("NEWS")) {
            if (anyItem instanceof NewsItem) {
                // Decodes the whole stored set on every call. Matching is by guid only, so a
                // stored copy whose other fields differ still counts.
                List<NewsItem> favouriteNews = getFavouriteNews();
                if (favouriteNews == null || favouriteNews.size() == 0) return false;

                NewsItem newsItem = (NewsItem) anyItem;
                for (NewsItem favouriteNewsItem : favouriteNews) {
                    if (favouriteNewsItem.getGuid().equals(newsItem.getGuid())) {
                        isInFavourites = true;
                        break;
                    }
                }
            }

        } else if (type.equals("FAQ")) {
            // FAQ entries match on id alone.
            if (anyItem instanceof FaqItem) {
                List<FaqItem> favouriteFaqs = getFavouriteFaqs();
                if (favouriteFaqs == null || favouriteFaqs.size() == 0) return false;

                FaqItem faqItem = (FaqItem) anyItem;
                for (FaqItem favouriteFaqItem : favouriteFaqs) {
                    if (favouriteFaqItem.getId().equals(faqItem.getId())) {
                        isInFavourites = true;
                        break;
                    }
                }
            }
        }
        return isInFavourites;
    }

    /**
     * Serializes the item with Gson and adds the JSON string to the matching set. A type that does
     * not fit the object writes nothing. The set drops only exact string duplicates, so adding an
     * item twice with identical fields stores it once.
     */
    public void addToFavourites(String type, Object anyItem) {
        SharedPreferences favouritePreferences = context.getSharedPreferences("preferences_favourites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favouritePreferences.edit();

        if (type.equals("NEWS")) {
            if (anyItem instanceof NewsItem) {
                Set<String> favouriteNewsStrings = favouritePreferences.getStringSet("favouriteNewsItems", null);
                // The stored set must not be modified in place, so work on a copy.
                if (favouriteNewsStrings == null) favouriteNewsStrings = new HashSet<>();
                else favouriteNewsStrings = new HashSet<>(favouriteNewsStrings);

                NewsItem newsItem = (NewsItem) anyItem;
                Gson gson = new Gson();
                // Gson writes every non-static, non-transient field, including topic;
                // getFavouriteNews rebuilds the item from this string.
                String newsItemString = gson.toJson(newsItem);

                favouriteNewsStrings.add(newsItemString);
                editor.putStringSet("favouriteNewsItems", favouriteNewsStrings);
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the new set for the next read.
                editor.apply();
            }

        } else if (type.equals("FAQ")) {
            if (anyItem instanceof FaqItem) {
                Set<String> favouriteFaqsStrings = favouritePreferences.getStringSet("favouriteFaqItems", null);
                if (favouriteFaqsStrings == null) favouriteFaqsStrings = new HashSet<>();
                else favouriteFaqsStrings = new HashSet<>(favouriteFaqsStrings);

                FaqItem faqItem = (FaqItem) anyItem;
                Gson gson = new Gson();
                String faqItemString = gson.toJson(faqItem);

                favouriteFaqsStrings.add(faqItemString);
                editor.putStringSet("favouriteFaqItems", favouriteFaqsStrings);
                editor.apply();
            }
        }
    }

    /**
     * Decodes every stored entry and keeps those whose guid (news) or id (FAQ) differs from the
     * argument's, then writes the survivors back re-encoded. A type that does not fit the object
     * writes nothing.
     */
    public void removeFromFavourites(String type, Object anyItem) {
        SharedPreferences favouritePreferences = context.getSharedPreferences("preferences_favourites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = favouritePreferences.edit();

        if (type.equals("NEWS")) {
            if (anyItem instanceof NewsItem) {
                NewsItem newsItem = (NewsItem) anyItem;
                Set<String> favouriteNewsStrings = favouritePreferences.getStringSet("favouriteNewsItems", null);
                if (favouriteNewsStrings == null) favouriteNewsStrings = new HashSet<>();
                else favouriteNewsStrings = new HashSet<>(favouriteNewsStrings);

                Gson gson = new Gson();
                List<NewsItem> favouriteNews = new ArrayList<>();
                // Every entry sharing the key is dropped, e.g. stored guids a, b and a second a
                // with argument guid a leave only b.
                for (String favouriteNewsItemString : favouriteNewsStrings) {
                    NewsItem favouriteNewsItem = gson.fromJson(favouriteNewsItemString, NewsItem.class);
                    if (!favouriteNewsItem.getGuid().equals(newsItem.getGuid())) {
                        favouriteNews.add(favouriteNewsItem);
                    }
                }

                // Clearing and refilling the copy makes the written set hold exactly the kept
                // items, each serialized again by Gson.
                favouriteNewsStrings.clear();
                for (NewsItem favouriteNewsItem : favouriteNews) {
                    String favouriteNewsItemString = gson.toJson(favouriteNewsItem);
                    favouriteNewsStrings.add(favouriteNewsItemString);
                }

                editor.putStringSet("favouriteNewsItems", favouriteNewsStrings);
                editor.apply();
            }

        } else if (type.equals("FAQ")) {
            if (anyItem instanceof FaqItem) {
                FaqItem faqItem = (FaqItem) anyItem;
                Set<String> favouriteFaqsStrings = favouritePreferences.getStringSet("favouriteFaqItems", null);
                if (favouriteFaqsStrings == null) favouriteFaqsStrings = new HashSet<>();
                else favouriteFaqsStrings = new HashSet<>(favouriteFaqsStrings);

                Gson gson = new Gson();
                List<FaqItem> favouriteFaqs = new ArrayList<>();
                for (String favouriteFaqItemString : favouriteFaqsStrings) {
                    FaqItem favouriteFaqItem = gson.fromJson(favouriteFaqItemString, FaqItem.class);
                    if (!favouriteFaqItem.getId().equals(faqItem.getId())) {
                        favouriteFaqs.add(favouriteFaqItem);
                    }
                }

                favouriteFaqsStrings.clear();
                for (FaqItem favouriteFaqItem : favouriteFaqs) {
                    String favouriteFaqItemString = gson.toJson(favouriteFaqItem);
                    favouriteFaqsStrings.add(favouriteFaqItemString);
                }

                editor.putStringSet("favouriteFaqItems", favouriteFaqsStrings);
                editor.apply();
            }

        }
    }

    /**
     * Returns a new list decoded from the stored JSON strings, empty when nothing was saved; order
     * follows set iteration, not the order of adding.
     */
    public List<NewsItem> getFavouriteNews() {
        SharedPreferences favouritePreferences = context.getSharedPreferences("preferences_favourites", Context.MODE_PRIVATE);

        // Only read here, so the stored set is iterated without copying.
        Set<String> favouriteNewsStrings = favouritePreferences.getStringSet("favouriteNewsItems", null);
        if (favouriteNewsStrings == null) favouriteNewsStrings = new HashSet<>();

        List<NewsItem> favouriteNews = new ArrayList<>();
        for (String favouriteNewsString : favouriteNewsStrings) {
            Gson gson = new Gson();
            NewsItem newsItem = gson.fromJson(favouriteNewsString, NewsItem.class);
            favouriteNews.add(newsItem);
        }

        return favouriteNews;
    }

    /**
     * FAQ counterpart of getFavouriteNews, with the same empty-list and ordering behaviour.
     */
    public List<FaqItem> getFavouriteFaqs() {
        SharedPreferences favouritePreferences = context.getSharedPreferences("preferences_favourites", Context.MODE_PRIVATE);

        Set<String> favouriteFaqsStrings = favouritePreferences.getStringSet("favouriteFaqItems", null);
        if (favouriteFaqsStrings == null) favouriteFaqsStrings = new HashSet<>();

        List<FaqItem> favouriteFaqs = new ArrayList<>();
        for (String favouriteFaqString : favouriteFaqsStrings) {
            Gson gson = new Gson();
            FaqItem faqItem = gson.fromJson(favouriteFaqString, FaqItem.class);
            favouriteFaqs.add(faqItem);
        }

        return favouriteFaqs;
    }

    //endregion

    //region Notifications

    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications count as enabled until disableNotifications has
        // stored false.
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean("notifications_enabled", true);
    }

    /**
     * Calls the SDK before storing the flag; commit writes it to disk before returning.
     */
    public void enableNotifications() {
        Notificare.shared().enableNotifications();
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notifications_enabled", true);
        editor.commit();
    }

    /**
     * Mirror of enableNotifications that stores false.
     */
    public void disableNotifications() {
        Notificare.shared().disableNotifications();
        SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("notifications_enabled", false);
        editor.commit();
    }

    //endregion
}
