/*
 * Tests the favourites that UserPreferences keeps under the "NEWS" and "FAQ" keys. Items reach
 * them through the article screen's toolbar action or are stored directly. News items come from
 * AppRunner.newsItem and questions from the QUESTION JSON, which FaqTest also uses. The stored
 * favourites are then read through the preferences and through the favourites tab of MainActivity.
 * The tab's rows are compared as texts and clicked to check which details screen they start.
 */
package nl.velrotia.mijnnieuws;

import static nl.velrotia.mijnnieuws.AppRunner.idleUntil;
import static nl.velrotia.mijnnieuws.AppRunner.next;
import static nl.velrotia.mijnnieuws.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.Arrays;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Helpers.UserPreferences;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.NewsItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A11 and A12: the favourite action on an article, and the favourites tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The JSON of one question as FaqItem reads it. Its dataurl points at the local site, and its
     * lastmodified carries milliseconds and a Z zone.
     */
    static final String QUESTION = "{\"id\":\"301\",\"type\":\"faq\",\"canonical\":\"c\",\"dataurl\":\"http://localhost:8080/vraag/301\","
            + "\"question\":\"Ben ik verplicht een zorgverzekering te hebben?\",\"lastmodified\":\"2026-12-01T10:30:00.000Z\"}";

    private static UserPreferences preferences() {
        // The shared instance is the same one the screens read, so favourites stored here appear
        // in them.
        return UserPreferences.sharedInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void favouriteActionAddsAndRemovesTheArticle() throws Exception {
        AppRunner.follow("zorg");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView news = (ListView) main.findViewById(R.id.listView);
        // Waiting for more than one row makes sure row 1 exists before it is clicked.
        idleUntil(() -> news.getCount() > 1);
        news.getAdapter().getView(1, null, news).performClick();
        Activity article = next();
        // The item is taken from the started intent, so the checks use the very item the screen
        // shows.
        NewsItem item = article.getIntent().getParcelableExtra(NewsDetailsActivity.EXTRA_ITEM);

        Toolbar toolbar = (Toolbar) article.findViewById(R.id.toolbar);
        MenuItem favourite = toolbar.getMenu().findItem(R.id.action_add_favourites);
        assertEquals(R.drawable.action_icon_favourite, shadowOf(favourite.getIcon()).getCreatedFromResId());
        // Each call toggles the favourite: the first adds the article and switches the icon to
        // active, the second removes it and switches the icon back.
        toolbar.getMenu().performIdentifierAction(R.id.action_add_favourites, 0);
        assertTrue(preferences().isInFavourites("NEWS", item));
        assertEquals(R.drawable.action_icon_favourite_active, shadowOf(favourite.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.action_add_favourites, 0);
        assertFalse(preferences().isInFavourites("NEWS", item));
        assertEquals(R.drawable.action_icon_favourite, shadowOf(favourite.getIcon()).getCreatedFromResId());
    }

    @Test
    public void favouritesTabListsBothSectionsAndOpensDetails() throws Exception {
        AppRunner.follow("zorg");
        // The item belongs to the first followed topic, and its fixed pubDate of 10:00 GMT shows
        // as 15-12-2026 | 10:00 under the UTC zone set by follow.
        NewsItem article = AppRunner.newsItem("Eigen risico blijft 385 euro", "http://localhost:8080/nieuws/eigen-risico-blijft-385-euro.html");
        // Both favourites are stored before MainActivity is built, so the tab lists them the first
        // time it shows.
        preferences().addToFavourites("NEWS", article);
        preferences().addToFavourites("FAQ", new FaqItem(ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0), new JSONObject(QUESTION)));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        ListView list = (ListView) AppRunner.page(main, FavouritesFragment.class).getView();
        assertEquals(Arrays.asList("Nieuws", "Eigen risico blijft 385 euro", "15-12-2026 | 10:00",
                "Vragen", "Ben ik verplicht een zorgverzekering te hebben?"), texts(list));
        // Row 0 is the Nieuws header, so row 1 is the article.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Eigen risico blijft 385 euro", ((NewsItem) shadowOf(main).getNextStartedActivity()
                .getParcelableExtra(NewsDetailsActivity.EXTRA_ITEM)).getTitle());

        // Coming back to the tab shows the favourites anew: an empty row for a section without any.
        preferences().removeFromFavourites("NEWS", article);
        // Switching away and back makes the tab show the favourites again, and the list is looked
        // up anew because the page's view may have been replaced.
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        list = (ListView) AppRunner.page(main, FavouritesFragment.class).getView();
        assertEquals(Arrays.asList("Nieuws", "Nog geen favorieten.", "Vragen", "Ben ik verplicht een zorgverzekering te hebben?"), texts(list));
        // Row 3 comes after the Nieuws header, its empty row and the Vragen header, so it is the
        // question.
        list.getAdapter().getView(3, null, list).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.KEY_TYPE_FAQ, details.getStringExtra(NewsDetailsActivity.EXTRA_TYPE));
        assertEquals("301", ((FaqItem) details.getParcelableExtra(NewsDetailsActivity.EXTRA_ITEM)).getId());
    }

    @Test
    public void removingAFavouriteRemovesEveryEntryWithItsKey() throws Exception {
        AppRunner.follow("zorg");
        String link = "http://localhost:8080/nieuws/eigen-risico-blijft-385-euro.html";
        preferences().addToFavourites("NEWS", AppRunner.newsItem("Eigen risico", link));
        // Same link as the entry before, with a different title.
        preferences().addToFavourites("NEWS", AppRunner.newsItem("Eigen risico blijft 385 euro", link));
        preferences().addToFavourites("NEWS", AppRunner.newsItem("Ander bericht", "http://localhost:8080/ander"));
        FaqItem question = new FaqItem(ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0), new JSONObject(QUESTION));
        preferences().addToFavourites("FAQ", question);
        // The same question without a topic, stored as a second FAQ entry.
        preferences().addToFavourites("FAQ", new FaqItem(null, new JSONObject(QUESTION)));
        // Adding does not merge entries: the two with the same link are both kept, so there are
        // three.
        assertEquals(3, preferences().getFavouriteNews().size());
        assertEquals(2, preferences().getFavouriteFaqs().size());

        // This item shares only its link, used as both link and guid, with the first two entries.
        // Removing it takes out both of them, so its title plays no part in the match.
        preferences().removeFromFavourites("NEWS", AppRunner.newsItem("-", link));
        // Both FAQ entries go, the copy with a null topic included, so the topic plays no part in
        // the match either.
        preferences().removeFromFavourites("FAQ", question);
        assertEquals(1, preferences().getFavouriteNews().size());
        assertEquals("Ander bericht", preferences().getFavouriteNews().get(0).getTitle());
        assertTrue(preferences().getFavouriteFaqs().isEmpty());
    }
}
