package nl.velrotia.mijnnieuws;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Models.NewsItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;

/**
 * Test helper: serves the content site (stubs/site) on localhost:8080, waits for the app's
 * background requests, follows the screens the app starts and reads what a screen shows.
 */
public final class AppRunner {

    private static HttpServer site;

    /**
     * Paths the site answers with 404, so a test can make a feed fail.
     */
    static final Set<String> failing = ConcurrentHashMap.newKeySet();

    /**
     * Paths the site answers with the given body instead of its file.
     */
    static final Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * While true, the site holds every answer back, so a test can see a screen before its data.
     */
    static volatile boolean paused;

    /**
     * A path maps to the file under stubs/site, a path that ends in / to its index.json; the query
     * is ignored. Started once for the whole run.
     */
    static synchronized void startSite() throws IOException {
        if (site != null) {
            return;
        }
        site = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        site.createContext("/", exchange -> {
            while (paused) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            String path = exchange.getRequestURI().getPath();
            File file = new File("stubs/site", path.endsWith("/") ? path + "index.json" : path);
            if (failing.contains(path)) {
                file = new File("stubs/site/missing");
            }
            byte[] body = answers.containsKey(path) ? answers.get(path).getBytes()
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
            exchange.sendResponseHeaders(file.isFile() || answers.containsKey(path) ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
    }

    /**
     * Follows the given topics as SelectTopicsActivity stores them (a preference and a device tag
     * each), with the site up, fresh loads and dates shown in UTC.
     */
    static void follow(String... topicIds) throws IOException {
        startSite();
        failing.clear();
        answers.clear();
        paused = false;
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("preferences_topics", Context.MODE_PRIVATE).edit().clear();
        Set<String> tags = new HashSet<>();
        for (String topicId : topicIds) {
            editor.putBoolean(topicId, true);
            tags.add("topic_" + topicId);
        }
        editor.commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("re.notifica.standin", Context.MODE_PRIVATE).edit()
                .putStringSet("device_tags", tags).commit();
        ROApi.sharedInstance(RuntimeEnvironment.getApplication()).dirtyNews = true;
        ROApi.sharedInstance(RuntimeEnvironment.getApplication()).dirtyFaq = true;
    }

    /**
     * A news item of the first followed topic, read from an RSS item as the app reads its feeds.
     */
    static NewsItem newsItem(String title, String link) throws Exception {
        String xml = "<item><title>" + title + "</title><link>" + link + "</link><description>-</description>"
                + "<guid>" + link + "</guid><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>";
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        return NewsItem.create(ROApi.sharedInstance(RuntimeEnvironment.getApplication()).getFollowingTopics().get(0), element);
    }

    /**
     * The details screen of a news item or question, created, started and shown.
     */
    static ActivityController<NewsDetailsActivity> details(String type, Parcelable item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra(NewsDetailsActivity.EXTRA_TYPE, type)
                .putExtra(NewsDetailsActivity.EXTRA_ITEM, item);
        return Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, so answers from background requests arrive.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the screen");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Creates, starts and shows the activity that the app started last.
     */
    static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("No screen was started");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The main screen's page of the given type.
     */
    static Fragment page(Activity main, Class<? extends Fragment> type) {
        for (Fragment fragment : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * The topic checkboxes of a SelectTopicsActivity.
     */
    static PreferenceFragment topics(Activity select) {
        return (PreferenceFragment) select.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The confirm button in the footer of the topic list.
     */
    static View topicsButton(Activity select) {
        ListView list = (ListView) topics(select).getView().findViewById(android.R.id.list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    /**
     * The texts a view shows, in order; a list's rows come from its adapter.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
