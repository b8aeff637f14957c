/*
 * Loads the category and topic tree from the bundled "rov2.json" asset, then fetches news RSS
 * feeds and FAQ JSON feeds for the topics the user follows according to UserPreferences. Results
 * are cached per topic in two maps that are returned as they are until the matching dirty flag is
 * true again; a fresh fetch replaces the map and starts one GET request per feed. A
 * MultipleCallbackHandler sized to the feed count collects every request, parsed or failed, and
 * its success callback clears the dirty flag and hands the whole map to the caller. The per-topic
 * methods run the full fetch and pick one topic's entry out of the result.
 */
package nl.velrotia.mijnnieuws.API;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;

import nl.melbetra.support.networking.http.Requesty;
import nl.melbetra.support.networking.http.RequestyLog;
import nl.melbetra.support.networking.http.Responsy;
import nl.melbetra.support.networking.http.callbacks.MultipleCallbackHandler;
import nl.melbetra.support.networking.http.callbacks.RequestyCallback;
import nl.melbetra.support.networking.http.callbacks.SimpleCallback;
import nl.velrotia.mijnnieuws.AppCallback;
import nl.velrotia.mijnnieuws.AppProgressCallback;
import nl.velrotia.mijnnieuws.Helpers.UserPreferences;
import nl.velrotia.mijnnieuws.Models.Category;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.Faqfeed;
import nl.velrotia.mijnnieuws.Models.NewsItem;
import nl.velrotia.mijnnieuws.Models.Newsfeed;
import nl.velrotia.mijnnieuws.Models.Topic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ROApi {

	final private static String LOG_TAG = ROApi.class.getSimpleName();

	private static ROApi sharedInstance;
	private static ExecutorService ioExecutorService = Executors
			.newFixedThreadPool(4);

	/**
	 * Filled only by reloadData, which clears it first, so repeated reloads do not duplicate
	 * categories.
	 */
	private List<Category> categories = new ArrayList<Category>();

	/**
	 * Starts true so the first getNewsItems call always fetches; only the handler's success
	 * callback sets it false, and any caller can set it true to force a refetch.
	 */
	public boolean dirtyNews = true;
	public boolean dirtyFaq = true;

	/**
	 * Each topic's TreeSet orders items by NewsItem's natural ordering, and an item that compares
	 * equal to one already present is dropped.
	 */
	private Map<Topic, SortedSet<NewsItem>> newsItems = new HashMap<>();
	/**
	 * Topic, then subtopic name from the FAQ feed, then that subtopic's questions in arrival
	 * order.
	 */
	private Map<Topic, Map<String, List<FaqItem>>> faqItems = new HashMap<>();

	private Context context;

	/**
	 * Parses the asset right away, so categories are ready as soon as sharedInstance returns.
	 */
	private ROApi(Context context) {
		this.context = context;
		reloadData();
	}

	/**
	 * The first call creates the instance; every call swaps in the given context, so later asset
	 * and preference reads use the most recent one.
	 */
	public static ROApi sharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new ROApi(context);
		}

		sharedInstance.context = context;
		return sharedInstance;
	}

	/**
	 * Returns null when the asset cannot be opened or read, which reloadData treats as having no
	 * categories.
	 */
	private String loadJSONFromAsset() {
		String json = null;
		try {
			InputStream is = context.getAssets().open("rov2.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * If the asset is missing, the list is left empty after the clear.
	 */
	public void reloadData() {
		categories.clear();

		String json = loadJSONFromAsset();
		if (json != null) {
			JsonParser parser = new JsonParser();
			JsonObject jsonObject = parser.parse(json).getAsJsonObject();
			JsonArray jsonArray = jsonObject.getAsJsonArray("categories");
			for(int i=0; i<jsonArray.size(); i++) {
				JsonObject jsonCategory = jsonArray.get(i).getAsJsonObject();
				categories.add(Category.create(jsonCategory));
			}
		}
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Result order follows the asset's category and topic order, not the order of the stored ids.
	 */
	public List<Topic> getFollowingTopics() {
		List<String> followedTopicsIds = UserPreferences.sharedInstance(
				context).getFollowedTopicsIds();
		List<Topic> followedTopics = new ArrayList<>();

		for (Category category : getCategories()) {
			for (Topic topic : category.getTopics()) {
				if (followedTopicsIds.contains(topic.getId())) {
					followedTopics.add(topic);
				}
			}
		}

		return followedTopics;
	}

	/**
	 * The callback gets the cached map without progress reports when data is clean; otherwise it
	 * gets a progress value after each feed request and one final onSuccess.
	 */
	public void getNewsItems(final AppProgressCallback<Map<Topic, SortedSet<NewsItem>>> callback) {

		// if we already retrieved the data, give that back immediately
		if (newsItems != null && !dirtyNews) {
			callback.onSuccess(newsItems);
			return;
		} else if (newsItems != null) { // dirty!
			newsItems.clear();
		}
		// Insertion order keeps topics in the order getFollowingTopics returns them.
		newsItems = new LinkedHashMap<>();

		// The total comes from countNewsFeeds, which walks the same followed topics as the loop
		// below, so it equals the number of requests started; with no feeds, no request is started
		// and no progress is reported.
		final MultipleCallbackHandler multipleCallbackHandler = new MultipleCallbackHandler(
				countNewsFeeds(), new SimpleCallback() {

			@Override
			public void onSuccess() {
				dirtyNews = false;
				callback.onSuccess(newsItems);
			}

			@Override
			public void onError() {
				callback.onError(null);
			}
		});

		for (final Topic topic : getFollowingTopics()) {

			final SortedSet<NewsItem> currentSet = new TreeSet<>();

			// The empty set is stored before any request, so a topic whose feeds all fail still
			// appears in the result with no items.
			newsItems.put(topic, currentSet);

			for (final Newsfeed newsfeed : topic.getNewsfeeds()) {
				Requesty
						.load(newsfeed.getUrl(), "GET")
						.setLogLevel(RequestyLog.Level.BASIC)
						.setCallback(
								new RequestyCallback() {

									@Override
									public void onSuccess(Responsy responsy) {
										Document doc = null;
										try {
											doc = responsy.asDocument();
											doc.getDocumentElement().normalize();

											Element rss = (Element) doc
													.getElementsByTagName(
															"rss").item(0);
											Element channel = (Element) rss
													.getElementsByTagName(
															"channel")
													.item(0);

											NodeList nList = channel
													.getElementsByTagName("item");
											for (int i = 0; i < nList
													.getLength(); i++) {
												try {
													// Each item is parsed on its own, so one malformed
													// item is skipped while the rest of the channel is
													// still added.
													NewsItem newsItem = NewsItem
															.create(topic,
																	(Element) nList
																			.item(i));
													currentSet
															.add(newsItem);
												} catch (Exception e) {
													// ignore nullpointerexceptions for invalid news items etc.
													e.printStackTrace();
												}
											}
										} catch (ParserConfigurationException
												| IOException | SAXException | NullPointerException e) {
											// A body without rss or channel leaves the topic's set as it is.
											e.printStackTrace();
										}

										// Computed before reportSuccess, so the +1 counts this
										// request: with 4 feeds and 1 already reported, the value
										// is (1 + 1) * 100 / 4 = 50.
										callback.onProgressChanged(((multipleCallbackHandler.getCallbacksSoFar() + 1) * 100) / multipleCallbackHandler.getTotalCallbacks());

										multipleCallbackHandler
												.reportSuccess();
									}

									@Override
									public void onError(Exception e) {

										// A failed request is reported as a success too, so it
										// counts toward the handler's total and the others' items
										// are still delivered.
										callback.onProgressChanged(((multipleCallbackHandler.getCallbacksSoFar() + 1) * 100) / multipleCallbackHandler.getTotalCallbacks());
										multipleCallbackHandler
												.reportSuccess();
									}
								});
			}
		}
	}

	/**
	 * The callback is invoked only when a followed topic has this id; for an unknown or unfollowed
	 * id it is never called. Progress updates are dropped.
	 */
	public void getNewsItemForTopic(final String topicId,
									final AppCallback<SortedSet<NewsItem>> callback) {
		getNewsItems(new AppProgressCallback<Map<Topic, SortedSet<NewsItem>>>() {

			@Override
			public void onSuccess(Map<Topic, SortedSet<NewsItem>> result) {
				for (Topic key : result.keySet()) {
					if (key.getId().equals(topicId)) {
						callback.onSuccess(result.get(key));
						break;
					}
				}
			}

			@Override
			public void onProgressChanged(int percentage) {

			}

			@Override
			public void onError(Exception e) {
				callback.onError(e);
			}
		});
	}

	public void getFaqItems(final AppProgressCallback<Map<Topic, Map<String, List<FaqItem>>>> callback) {
		// Same caching rule as getNewsItems, using dirtyFaq.
		if (faqItems != null && !dirtyFaq) {
			callback.onSuccess(faqItems);
			return;
		} else if (faqItems != null) {
			faqItems.clear();
		}
		faqItems = new LinkedHashMap<Topic, Map<String, List<FaqItem>>>();

		final MultipleCallbackHandler multipleCallbackHandler = new MultipleCallbackHandler(countFaqFeeds(), new SimpleCallback() {

			@Override
			public void onSuccess() {
				dirtyFaq = false;
				callback.onSuccess(faqItems);
			}

			@Override
			public void onError() {
				callback.onError(null);
			}
		});

		for (final Topic topic : getFollowingTopics()) {

			// The topic's subtopic map exists before any response, so a topic without usable FAQ
			// data maps to an empty map.
			faqItems.put(topic, new LinkedHashMap<>());
			for (final Faqfeed faqfeed : topic.getFaqfeeds()) {

				Requesty
						.load(faqfeed.getUrl(), "GET")
						.setLogLevel(RequestyLog.Level.BASIC)
						.setCallback(new RequestyCallback() {

							@Override
							public void onSuccess(Responsy responsy) {

								JSONArray jsonArray = null;

								// A JSONException from reading the array or one of its elements
								// ends this feed's loop; questions already added stay in place.
								try {
									jsonArray = responsy.asJsonArray();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray.getJSONObject(i);
										FaqItem faqItem;
										// A bad question is skipped and the rest of the feed is
										// still added.
										try {
											faqItem = new FaqItem(topic, json);
										} catch (JSONException e) {
											e.printStackTrace();
											continue;
										}

										// The first question of a subtopic creates its list; feeds
										// that share a subtopic append to the same list.
										if (!faqItems.get(topic).containsKey(faqfeed.getSubtopic())) {
											faqItems.get(topic).put(faqfeed.getSubtopic(), new ArrayList<>());
										}
										faqItems.get(topic).get(faqfeed.getSubtopic()).add(faqItem);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Same progress formula as for news: 3 feeds with 2 reported gives
								// (2 + 1) * 100 / 3 = 100.
								callback.onProgressChanged(((multipleCallbackHandler.getCallbacksSoFar() + 1) * 100) / multipleCallbackHandler.getTotalCallbacks());
								multipleCallbackHandler.reportSuccess();
							}

							@Override
							public void onError(Exception e) {
								callback.onProgressChanged(((multipleCallbackHandler.getCallbacksSoFar() + 1) * 100) / multipleCallbackHandler.getTotalCallbacks());
								multipleCallbackHandler.reportSuccess();
							}
						});
			}
		}
	}

	/**
	 * As with news, the callback is called only for a matching followed topic id, and progress is
	 * ignored.
	 */
	public void getFaqItemsForTopic(final String topicId, final AppCallback<Map<String, List<FaqItem>>> callback) {
		getFaqItems(new AppProgressCallback<Map<Topic, Map<String, List<FaqItem>>>>() {
			@Override
			public void onSuccess(Map<Topic, Map<String, List<FaqItem>>> result) {
				for (Topic key : result.keySet()) {
					if (key.getId().equals(topicId)) {
						callback.onSuccess(result.get(key));
						break;
					}
				}
			}

			@Override
			public void onProgressChanged(int percentage) {

			}

			@Override
			public void onError(Exception e) {
				callback.onError(e);
			}
		});
	}

	/**
	 * Must match the number of news requests getNewsItems starts, since it sizes the handler that
	 * waits for them.
	 */
	private int countNewsFeeds() {
		int howMany = 0;
		for (Topic topic : getFollowingTopics()) {
			howMany += topic.getNewsfeeds().size();
		}
		return howMany;
	}

	/**
	 * Sizes the FAQ handler; counts every Faqfeed of every followed topic.
	 */
	private int countFaqFeeds() {
		int howMany = 0;
		for (Topic topic : getFollowingTopics()) {
			howMany += topic.getFaqfeeds().size();
		}
		return howMany;
	}
}
