/*
 * Drives MainActivity's questions tab and FaqForTopicActivity against the local site that
 * AppRunner serves. Each test starts with AppRunner.follow, which sets the followed topics, clears
 * the site's pause, failures and fixed answers, and marks the FAQ data dirty so it is fetched
 * again. AppRunner.paused holds answers back, to check a screen before its data or to close it
 * while a request is outstanding. idleUntil pumps the main looper until the data shows. next()
 * builds the activity the app started from a click.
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
import android.support.design.widget.TabLayout;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Models.FaqItem;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A8 to A10: the questions overview, the questions of one topic with the footer buttons, and an
 * answer, on the site's FAQ feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    @Test
    public void questionsTabListsFollowedTopicsAndTopicListsQuestionsUnderSubtopics() throws Exception {
        AppRunner.follow("belastingen", "onderwijs");
        // Paused before the activity exists, so the FAQ request cannot answer before the empty
        // list is checked.
        AppRunner.paused = true;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        ListView list = (ListView) AppRunner.page(main, FaqFragment.class).getView();
        // The request is still held, so the list shows only a placeholder: one row whose item is
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertNull(list.getItemAtPosition(0));
        AppRunner.paused = false;
        // Releasing the pause lets the held request answer. idleUntil keeps running the main
        // looper until the row has an item, and gives up after ten seconds.
        idleUntil(() -> list.getItemAtPosition(0) != null);
        assertEquals(Arrays.asList("Belastingen", "Onderwijs"), texts(list));

        // getView builds a fresh row view for position 1, Onderwijs, and clicking it makes the app
        // start the topic screen that next() then creates.
        list.getAdapter().getView(1, null, list).performClick();
        Activity topic = next();
        assertEquals("Onderwijs", topic.getTitle().toString());
        List<String> rows = texts(topic.findViewById(R.id.listView));
        // Subtopics come in the order their feeds answered, each followed by its questions.
        assertEquals(rows.indexOf("Studiefinanciering") + 1, rows.indexOf("Hoeveel studiefinanciering krijg ik?"));
        assertEquals(rows.indexOf("Leerplicht") + 1, rows.indexOf("Tot welke leeftijd geldt de leerplicht?"));
        // The two subtopics with one question each fill rows 0 to 3, so the three footer button
        // labels are rows 4, 5 and 6.
        assertEquals(Arrays.asList("Bel 1400", "Contactformulier", "Tweet uw vraag"), rows.subList(4, 7));

        topic.findViewById(R.id.button_faq_call).performClick();
        // getNextStartedActivity takes the intent off the queue, so each later call sees only the
        // intent of the following click.
        Intent call = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL with tel:1400 opens the dialer with the number filled in, without placing a
        // call.
        assertEquals("tel:1400", call.getDataString());
        topic.findViewById(R.id.button_faq_email).performClick();
        assertEquals("https://www.velrotia.nl/contact/contactformulier", shadowOf(topic).getNextStartedActivity().getDataString());
        topic.findViewById(R.id.button_faq_tweeter).performClick();
        assertTrue(shadowOf(topic).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet"));
    }

    @Test
    public void questionOpensItsAnswer() throws Exception {
        AppRunner.follow("onderwijs");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqForTopicActivity.class)
                .putExtra("EXTRA_TOPIC", ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0));
        Activity topic = Robolectric.buildActivity(FaqForTopicActivity.class, intent).setup().get();
        ListView list = (ListView) topic.findViewById(R.id.listView);
        idleUntil(() -> list.getCount() > 1);
        // The text index is used as an adapter position. This matches only while every row before
        // the question gives exactly one text, and a missing question gives -1.
        int question = texts(list).indexOf("Tot welke leeftijd geldt de leerplicht?");
        list.getAdapter().getView(question, null, list).performClick();

        Activity answer = next();
        assertEquals("Onderwijs", answer.getTitle().toString());
        WebView webView = (WebView) answer.findViewById(R.id.webView);
        // Waits until the screen has passed its HTML to the web view through loadDataWithBaseURL,
        // which happens only after the answer arrives.
        idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Tot welke leeftijd geldt de leerplicht?</h1>"));
        // The shown time relies on the UTC default time zone that follow sets.
        assertTrue(html.contains("Vraag en Antwoord | 01-12-2026 | 10:30"));
        assertTrue(html.contains("Het korte antwoord op de vraag"));
        assertTrue(html.indexOf("<h2>Wat moet u doen?</h2>") < html.indexOf("<h2>Meer weten?</h2>"));
        assertTrue(html.contains("Bel 1400 of gebruik het contactformulier."));
    }

    @Test
    public void questionWithAnotherDateFormatIsLeftOutAndTheRestShown() throws Exception {
        AppRunner.follow("zorg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqForTopicActivity.class)
                .putExtra("EXTRA_TOPIC", ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0));
        ListView list = (ListView) Robolectric.buildActivity(FaqForTopicActivity.class, intent).setup().get().findViewById(R.id.listView);
        idleUntil(() -> list.getCount() > 1);
        assertEquals("Ben ik verplicht een zorgverzekering te hebben?", texts(list).get(1));
        // Row 1 is the readable question, and the one named for its date without milliseconds is
        // absent, so the bad date drops only its own question.
        assertFalse(texts(list).contains("Vraag met een datum zonder milliseconden"));
    }

    @Test
    public void leavingBeforeTheQuestionsOrAnswerArriveCrashesNothing() throws Exception {
        AppRunner.follow("zorg");
        // Every request is held so that both screens can be destroyed before any answer lands.
        AppRunner.paused = true;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(1).select();
        // The main screen is torn down while its FAQ request is still waiting.
        main.pause().stop().destroy();
        ActivityController<NewsDetailsActivity> answer = AppRunner.details(NewsDetailsActivity.KEY_TYPE_FAQ,
                new FaqItem(ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0), new JSONObject(FavouritesTest.QUESTION)));
        WebView webView = (WebView) answer.get().findViewById(R.id.webView);
        // The details screen is also destroyed before its answer arrives.
        answer.pause().stop().destroy();
        AppRunner.paused = false;
        // Passes once the FAQ data is no longer dirty and the destroyed screen's web view has
        // still received its HTML. Any exception raised while the late answers are handled would
        // surface from the looper and fail the test.
        idleUntil(() -> !ROApi.sharedInstance(RuntimeEnvironment.getApplication()).dirtyFaq && shadowOf(webView).getLastLoadDataWithBaseURL() != null);
    }

}
