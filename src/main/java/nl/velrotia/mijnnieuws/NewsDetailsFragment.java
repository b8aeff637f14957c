/*
 * Renders a news or FAQ item in a WebView and lets the user toggle it as a favourite. onCreate
 * reads the type and item from the activity's intent, and onCreateView and the menu callbacks
 * depend on those fields. For news, the article page is fetched and its #content element is
 * trimmed and inserted into a bundled HTML template. For FAQs, JSON is fetched, parsed into a
 * FaqItem and turned into HTML. Both paths replace the template's title and content placeholder
 * tokens and load the result. Favourite state is read and written through UserPreferences.
 */
package nl.velrotia.mijnnieuws;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;

import nl.melbetra.support.networking.http.Requesty;
import nl.melbetra.support.networking.http.RequestyLog;
import nl.melbetra.support.networking.http.Responsy;
import nl.melbetra.support.networking.http.callbacks.RequestyCallback;
import nl.velrotia.mijnnieuws.Helpers.DateFormatter;
import nl.velrotia.mijnnieuws.Helpers.UserPreferences;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.NewsItem;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Whitelist;

public class NewsDetailsFragment extends Fragment {

    /**
     * Set from the intent in onCreate; selects which of the two item fields is in use in every
     * later method.
     */
    private String type;
    /**
     * Only the field matching type is filled; the other stays null.
     */
    private NewsItem newsItem; // optional
    private FaqItem faqItem; // optional


    public NewsDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            this.type = intent.getStringExtra(NewsDetailsActivity.EXTRA_TYPE);

            if (this.type.equals(NewsDetailsActivity.KEY_TYPE_NEWS)) {
                NewsItem item = intent.getParcelableExtra(NewsDetailsActivity.EXTRA_ITEM);
                if (item != null) {
                    newsItem = item;
                }
            }
            else if (this.type.equals(NewsDetailsActivity.KEY_TYPE_FAQ)) {
                FaqItem item = intent.getParcelableExtra(NewsDetailsActivity.EXTRA_ITEM);
                if (item != null) {
                    faqItem = item;
                }
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_details, container, false);

        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Matches the utf-8 encoding passed later to loadDataWithBaseURL.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // An unrecognised type starts no request, so the web view stays empty.
        if (type.equals(NewsDetailsActivity.KEY_TYPE_NEWS)) {
            setupWebViewForNews(webView);
        }
        else if (type.equals(NewsDetailsActivity.KEY_TYPE_FAQ)) {
            setupWebViewForFaq(webView);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_news_details, menu);

        MenuItem favouritesAction = menu.findItem(R.id.action_add_favourites);

        // The icon reflects the stored favourite state each time the menu is built.
        if (type.equals(NewsDetailsActivity.KEY_TYPE_NEWS)) {
            boolean isInFavourites = UserPreferences.sharedInstance(getActivity()).isInFavourites(type, newsItem);
            favouritesAction.setIcon(isInFavourites ? R.drawable.action_icon_favourite_active : R.drawable.action_icon_favourite);
        }
        else if (type.equals(NewsDetailsActivity.KEY_TYPE_FAQ)) {
            boolean isInFavourites = UserPreferences.sharedInstance(getActivity()).isInFavourites(type, faqItem);
            favouritesAction.setIcon(isInFavourites ? R.drawable.action_icon_favourite_active : R.drawable.action_icon_favourite);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;

        // Toggles the favourite: reads the stored state, flips it and updates the icon
        // immediately. It returns true so the selection is consumed here.
        if (menuItem.getItemId() == R.id.action_add_favourites) {
            if (type.equals(NewsDetailsActivity.KEY_TYPE_NEWS)) {
                boolean isInFavourites = UserPreferences.sharedInstance(getActivity()).isInFavourites(type, newsItem);

                if (!isInFavourites) {
                    UserPreferences.sharedInstance(getActivity()).addToFavourites(type, newsItem);
                    menuItem.setIcon(R.drawable.action_icon_favourite_active);
                }
                else {
                    UserPreferences.sharedInstance(getActivity()).removeFromFavourites(type, newsItem);
                    menuItem.setIcon(R.drawable.action_icon_favourite);
                }
            }
            else if (type.equals(NewsDetailsActivity.KEY_TYPE_FAQ)) {
                boolean isInFavourites = UserPreferences.sharedInstance(getActivity()).isInFavourites(type, faqItem);

                if (!isInFavourites) {
                    UserPreferences.sharedInstance(getActivity()).addToFavourites(type, faqItem);
                    menuItem.setIcon(R.drawable.action_icon_favourite_active);
                }
                else {
                    UserPreferences.sharedInstance(getActivity()).removeFromFavourites(type, faqItem);
                    menuItem.setIcon(R.drawable.action_icon_favourite);
                }
            }

            result = true;
        }
        else {
            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }



/**
 * Fetches the article page with GET; the template is read and filled only inside the success
 * callback.
 */
private void setupWebViewForNews(final WebView webView) {
    Requesty.load(this.newsItem.getLink(), "GET")
            .setLogLevel(RequestyLog.Level.BASIC)
            .setCallback(new RequestyCallback() {
                @Override
                public void onSuccess(Responsy response) {
                    try {
                        StringBuilder builder = new StringBuilder();
                        InputStream inputStream = webView.getContext().getAssets().open("detailView.html");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;

                        // readLine drops line endings, so the template's lines are joined with no
                        // separator between them.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        reader.close();
                        String htmlString = builder.toString();

                        Document document = Jsoup.parse(response.asString());
                        // Only the first element with id content is used; a page without one loads
                        // nothing.
                        Element content = document.select("#content").first();

                        if (content != null) {
                            String contentHtml = content.html();
                            String titleStr = "";
                            // The title is taken from the first element with class news anywhere
                            // in the page, not only inside #content.
                            Element title = document.select(".news").first();
                            if (title != null) {
                                titleStr = title.text();
                            }
                            Element contentLeftImage = content.select(".content-image-left").first();
                            Element docsPubs = content.select(".docs-pubs").first();

                            if (contentLeftImage != null) {
                                // String.replace removes every occurrence of this inner markup
                                // from contentHtml and leaves the empty wrapping elements behind.
                                // The same holds for the two removals below.
                                contentHtml = contentHtml.replace(contentLeftImage.html(), "");
                            }

                            if (docsPubs != null) {
                                contentHtml = contentHtml.replace(docsPubs.html(), "");
                            }
                            if (title != null) {
                                contentHtml = contentHtml.replace(title.html(), "");
                            }

                            // The title is inserted as entity-escaped text and the body after
                            // passing through sanitizeHtml. Each replace swaps every occurrence of
                            // its placeholder token in the template.
                            htmlString = htmlString.replace("titel-placeholder", Entities.escape(titleStr)).replace("content-placeholder", sanitizeHtml(contentHtml));
                            // The filled template is loaded as a string with no base URL, decoded
                            // as utf-8.
                            webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                        }
                    }catch (IOException ioe) {
                        // An asset read failure is only printed, so nothing is shown.
                        ioe.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception exception) {
                }
            });
    }

    private static String sanitizeHtml(String html) {
        // Jsoup.clean keeps only the tags and attributes of the relaxed whitelist, which covers
        // common text, list, table, link and image markup, and drops everything else. The class
        // attribute is also kept on every element, so class-based styling still applies.
        return Jsoup.clean(html, Whitelist.relaxed().addAttributes(":all", "class"));
    }

    private void setupWebViewForFaq(final WebView webView) {
        // Fetches the FAQ data URL with GET; the response is expected to be a JSON object.
        Requesty.load(this.faqItem.getDataUrl(), "GET")
                .setLogLevel(RequestyLog.Level.BASIC)
                .setCallback(new RequestyCallback() {
                    @Override
                    public void onSuccess(Responsy response) {
                        try {
                            StringBuilder builder = new StringBuilder();
                            InputStream inputStream = webView.getContext().getAssets().open("detailView.html");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            String line;

                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                            }
                            reader.close();
                            String htmlString = builder.toString();

                            // The fetched JSON is parsed into a new FaqItem that shadows the
                            // field, so the rendered content comes from the fresh response.
                            FaqItem faqItem = new FaqItem(null, response.asJsonObject());
                            String contentHtml = "";

                            // Starts the body with a meta line holding a fixed label and the
                            // formatted last-modified date.
                            contentHtml = contentHtml + String.format("<div class=\"article-meta\">Vraag en Antwoord | %s</div>", DateFormatter.format(faqItem.getLastModified()));

                            contentHtml = contentHtml + faqItem.getIntroduction();

                            // Each content pair becomes a heading from first followed by body HTML
                            // from second. For example, ("Wat", "<p>x</p>") appends
                            // "<h2>Wat</h2><p>x</p>".
                            Iterator<Pair<String, String>> contentItems = faqItem.getContent().iterator();
                            while (contentItems.hasNext()) {
                                Pair<String, String> item = contentItems.next();

                                contentHtml = contentHtml.concat("<h2>").concat(item.first).concat("</h2>");
                                contentHtml = contentHtml.concat(item.second);
                            }

                            // A missing question yields an empty title rather than failing in
                            // Entities.escape.
                            String question = faqItem.getQuestion() == null ? "" : faqItem.getQuestion();
                            htmlString = htmlString.replace("titel-placeholder", Entities.escape(question)).replace("content-placeholder", sanitizeHtml(contentHtml));
                            webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                        }catch (IOException | JSONException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                    }
                });
    }
}
