/*
 * Drives the news screens under Robolectric: the main overview, the full list of one topic, and
 * the article view, all fed from the feeds that AppRunner answers. Each test picks the followed
 * topics with AppRunner.follow. It can hold answers back with AppRunner.paused, make a path fail,
 * or replace a path's answer. It then polls with idleUntil until the list holds loaded rows and
 * compares the visible strings from texts() in order. AppRunner.next is used to get the activity
 * that the previous click started, so each test follows the user's path across screens.
 */
package nl.velrotia.mijnnieuws;

import static nl.velrotia.mijnnieuws.AppRunner.idleUntil;
import static nl.velrotia.mijnnieuws.AppRunner.next;
import static nl.velrotia.mijnnieuws.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Models.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A5 to A7: the news overview, the news of one topic and an article, on the site's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Count alone cannot signal loading, because the progress row already gives a count of 1.
     * Loading is done once row 0 is a real item rather than null. The list is returned so callers
     * can read it directly.
     */
    private static ListView loadNews(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // The count check runs first, so getItemAtPosition is never asked for a row of an empty
        // list.
        idleUntil(() -> list.getCount() > 0 && list.getItemAtPosition(0) != null);
        return list;
    }

    @Test
    public void overviewShowsThreeNewestPerTopicAndReloadsAfterTopicChange() throws Exception {
        AppRunner.follow("belastingen", "onderwijs");
        // Holding the feed answers back keeps the screen in its loading state, so the progress row
        // can be asserted before any news arrives.
        AppRunner.paused = true;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Runs the work that setup posted to the main thread, so the adapter has its first state
        // before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The progress row stands alone until the feeds have answered.
        assertEquals(1, list.getCount());
        // A null item at position 0 marks the progress row.
        assertNull(list.getItemAtPosition(0));

        AppRunner.paused = false;
        loadNews(main);
        // Each topic gets a header and then at most three title and date pairs, newest first. The
        // first topic has five items (see the topic test below) but shows only three. The second
        // topic has two items and shows both.
        assertEquals(Arrays.asList("Belastingen",
                "Toeslag aanvragen kan online", "16-12-2026 | 08:15",
                "Nieuwe aangiftetermijn bekend", "15-12-2026 | 09:00",
                "Aftrek voor giften verandert", "14-12-2026 | 16:30",
                "Onderwijs",
                "Meer geld voor leraren", "15-12-2026 | 12:00",
                "Schooladvies voortaan later", "11-12-2026 | 10:00"), texts(list));

        // The menu item opens topic selection; unfollowing a topic and closing reloads the news.
        shadowOf(main).clickMenuItem(R.id.action_add_topic);
        // Peeking leaves the intent queued, so next() can still open it. The same intent is passed
        // to receiveResult below.
        Intent selectIntent = shadowOf(main).peekNextStartedActivity();
        Activity select = next();
        ((CheckBoxPreference) AppRunner.topics(select).findPreference("onderwijs")).setChecked(false);
        shadowOf(select).clickMenuItem(R.id.action_close_activity);
        // Robolectric does not pass results back by itself, so the selection screen's code and
        // data are handed to the main screen by hand.
        shadowOf(main).receiveResult(selectIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // Receiving the changed-topics result puts the progress row back, which shows that a
        // reload has started.
        assertNull(list.getItemAtPosition(0));
        loadNews(main);
        assertFalse(texts(list).contains("Onderwijs"));
        // With one topic left, the list has seven strings: one header plus three rows of title and
        // date.
        assertEquals(7, texts(list).size());
    }

    @Test
    public void failedFeedAndBadItemLeaveTheRestShown() throws Exception {
        // The second topic's feed is answered with a document that is not RSS. The third topic's
        // feed includes items that the app must drop.
        AppRunner.follow("belastingen", "onderwijs", "zorg");
        AppRunner.failing.add("/rss/belastingen-toeslagen.xml");
        AppRunner.answers.put("/rss/onderwijs.xml", "<feed/>");
        ListView list = loadNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> texts = texts(list);
        // Index 0 is the header. Because the newest item came from the failing feed, the next
        // newest now comes first.
        assertEquals("Nieuwe aangiftetermijn bekend", texts.get(1));
        assertFalse(texts.contains("Toeslag aanvragen kan online"));
        // A feed that is no RSS leaves its topic without items.
        assertEquals(texts.indexOf("Onderwijs") + 1, texts.indexOf("Zorg"));
        assertTrue(texts.contains("Eigen risico blijft 385 euro"));
        assertTrue(texts.contains("Nieuwe regels voor mantelzorg"));
        // The item without an identifier and the item with an unreadable date are left out, while
        // the other items of the same topic stay.
        assertFalse(texts.contains("Bericht zonder kenmerk"));
        assertFalse(texts.contains("Bericht met onleesbare datum"));
    }

    @Test
    public void leavingBeforeTheNewsOrArticleArrivesCrashesNothing() throws Exception {
        AppRunner.follow("onderwijs");
        AppRunner.paused = true;
        // The main screen is destroyed while its feeds are still held back.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ActivityController<NewsDetailsActivity> article = AppRunner.details(NewsDetailsActivity.KEY_TYPE_NEWS,
                AppRunner.newsItem("Meer geld", "http://localhost:8080/nieuws/meer-geld-voor-leraren.html"));
        WebView webView = (WebView) article.get().findViewById(R.id.webView);
        // The article screen is also destroyed before its page arrives.
        article.pause().stop().destroy();
        AppRunner.paused = false;
        // The wait ends only once the news load has cleared dirtyNews and the destroyed article's
        // WebView has been handed data. A run that ends here shows that both late callbacks
        // completed without throwing.
        idleUntil(() -> !ROApi.sharedInstance(RuntimeEnvironment.getApplication()).dirtyNews && shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void recreatedMainScreenLoadsItsShownPage() throws Exception {
        AppRunner.follow("onderwijs");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        loadNews(controller.get());
        // Marking the news dirty before recreate makes the new instance load again; the expected
        // rows show it loads the same page.
        ROApi.sharedInstance(RuntimeEnvironment.getApplication()).dirtyNews = true;
        assertEquals(Arrays.asList("Onderwijs", "Meer geld voor leraren", "15-12-2026 | 12:00",
                "Schooladvies voortaan later", "11-12-2026 | 10:00"), texts(loadNews(controller.recreate().get())));
    }

    @Test
    public void topicHeaderOpensAllItsNewsNewestFirstAndItemOpensArticle() throws Exception {
        AppRunner.follow("belastingen");
        ListView list = loadNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        // getView builds the row for position 0, the topic header, and performClick runs that
        // row's click handler.
        list.getAdapter().getView(0, null, list).performClick();

        Activity topic = next();
        assertEquals("Belastingen", topic.getTitle().toString());
        ListView items = (ListView) topic.findViewById(R.id.listView);
        // Equal dates sort by title.
        assertEquals(Arrays.asList("Toeslag aanvragen kan online", "16-12-2026 | 08:15",
                "Nieuwe aangiftetermijn bekend", "15-12-2026 | 09:00",
                "Aftrek voor giften verandert", "14-12-2026 | 16:30",
                "Belastingrente blijft gelijk", "14-12-2026 | 16:30",
                "Overzicht van de tarieven", "10-12-2026 | 11:00"), texts(items));

        // Position 1 is the second row, the item dated the day before the newest.
        items.getAdapter().getView(1, null, items).performClick();
        Activity article = next();
        assertEquals("Belastingen", article.getTitle().toString());
        WebView webView = (WebView) article.findViewById(R.id.webView);
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Nieuwe aangiftetermijn bekend</h1>"));
        // Equal first and last indexes mean the title appears exactly once in the built HTML.
        assertEquals(html.indexOf("Nieuwe aangiftetermijn bekend"), html.lastIndexOf("Nieuwe aangiftetermijn bekend"));
        assertTrue(html.contains("Dit bericht gaat over belastingen."));
        // Neither of these strings from the page reaches the HTML handed to the WebView.
        assertFalse(html.contains("/beeld/"));
        assertFalse(html.contains("Document bij dit bericht"));
    }

    @Test
    public void articlePageWithoutContentLeavesWebViewEmpty() throws Exception {
        AppRunner.follow("zorg");
        // The link points at a JSON file instead of an article page, so there is no article
        // content to extract.
        NewsItem item = AppRunner.newsItem("Geen artikel", "http://localhost:8080/faq/zorg.json");
        WebView webView = (WebView) AppRunner.details(NewsDetailsActivity.KEY_TYPE_NEWS, item).get().findViewById(R.id.webView);
        // Time for the page to arrive; nothing on screen signals that it did.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means loadDataWithBaseURL was never called on this WebView.
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }
}
