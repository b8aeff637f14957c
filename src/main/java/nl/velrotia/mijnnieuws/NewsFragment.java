/*
 * Builds the home list of topics, each followed by a few of its newest items, and reloads it when
 * asked. onFragmentInteraction clears the list, shows a single loading row (a null entry) and
 * starts one ROApi request, with isLoading guarding against overlapping requests. The result map
 * is flattened into Topic header rows and NewsItem rows, and the list is replaced on the UI
 * thread. getView draws three kinds of row. When it draws the loading row it also stores that
 * row's ProgressBar, which progress callbacks then update. Choosing "add topic" opens
 * SelectTopicsActivity, and a result saying topics changed triggers a reload.
 */
package nl.velrotia.mijnnieuws;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;
import nl.velrotia.mijnnieuws.Models.NewsItem;
import nl.velrotia.mijnnieuws.Models.Topic;

public class NewsFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {
    /**
     * Only set once getView has drawn the loading row, so it stays null until then.
     */
    private ProgressBar progressBar;

    private NewsAdapter adapter = null;
    /**
     * True while a getNews request is in flight. It is reset in both onSuccess and onError.
     */
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);

        adapter = new NewsAdapter(getActivity(), new ArrayList<Item>());
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_faq, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_add_topic) {
            Intent intent = new Intent(getActivity(), SelectTopicsActivity.class);
            startActivityForResult(intent, SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    @Override
    public void onFragmentInteraction() {
        if (adapter != null) {
            adapter.clear();
            // A null entry is the marker getView renders as the loading row with a progress bar.
            adapter.add(null);

            // The list is reset to the loading row even when a request is already running. The
            // request already in flight will replace it.
            if (isLoading) {
                return;
            }

            isLoading = true;
            ROApi.sharedInstance(getActivity()).getNewsItems(new AppProgressCallback<Map<Topic, SortedSet<NewsItem>>>() {
                @Override
                public void onSuccess(Map<Topic, SortedSet<NewsItem>> result) {
                    isLoading = false;
                    // A fragment that has left its activity shows nothing; the result stays cached.
                    if (getActivity() == null) return;
                    // Flattens the map into header/item rows. For example, a topic with five items
                    // gives one Topic row and three NewsItem rows, one with two items gives three
                    // rows, and an empty set gives only the header.
                    final List<Item> tempList = new ArrayList<>();

                    // Topics appear in the order the map's key set iterates them.
                    for (Topic topic : result.keySet()) {
                        tempList.add(topic);

                        SortedSet<NewsItem> newsItems = result.get(topic);
                        Iterator<NewsItem> iterator = newsItems.iterator();
                        // Takes at most the first three items from the sorted set's iterator, so
                        // the earliest three by the set's ordering are shown.
                        for (int i = 0; i < (newsItems.size() > 3 ? 3 : newsItems.size()); i++) {
                            tempList.add(iterator.next());
                        }
                    }

                    // The adapter is changed on the UI thread, because the callback's thread is
                    // not known here. Clearing first removes the loading row.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.clear();
                            adapter.addAll(tempList);
                        }
                    });
                }

                @Override
                public void onProgressChanged(final int percentage) {
                    // Until the loading row has been drawn there is no bar to update.
                    if (getActivity() == null || progressBar == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(percentage);
                        }
                    });
                }

                // Clearing here also removes the loading row, leaving an empty list behind the
                // dialog.
                @Override
                public void onError(Exception e) {
                    isLoading = false;
                    if (getActivity() == null) return;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.clear();

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.app_name)
                                    .setMessage(R.string.error_loading_news)
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. SelectTopicsActivity always sends
        // this code together with an intent holding EXTRA_TOPICS_CHANGED, so data is present in
        // that case.
        if (resultCode == SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED) {
            boolean intentResult = data.getBooleanExtra(SelectTopicsActivity.EXTRA_TOPICS_CHANGED, false);
            if (intentResult) {
                onFragmentInteraction();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Renders three row types from one list: null for loading, a Topic where isSection() is true,
     * and a NewsItem otherwise.
     */
    class NewsAdapter extends ArrayAdapter<Item> {

        private List<Item> items;
        private LayoutInflater inflater;

        public NewsAdapter(Context context, List<Item> items) {
            super(context, 0, items);

            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            final Item item = items.get(position);

            if (item == null) {
                v = inflater.inflate(R.layout.view_loading_feeds, parent, false);
                // Exposes this row's bar to onProgressChanged. Percentages that arrive before this
                // point are dropped.
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
            else if (item.isSection()) {
                // A section item is taken to be a Topic. Tapping it opens NewsForTopicActivity
                // with that topic as the parcelable extra.
                final Topic topic = (Topic) item;
                v = inflater.inflate(R.layout.list_item_topic, null);

                ImageView imageViewIcon = (ImageView) v.findViewById(R.id.image_icon);
                TextView textViewTopic = (TextView) v.findViewById(R.id.text_topic);

                imageViewIcon.setImageBitmap(topic.getCachedIcon());
                textViewTopic.setText(topic.getTitle());

                v.setTag(topic);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsForTopicActivity.class);
                        intent.putExtra(NewsForTopicActivity.EXTRA_TOPIC, (Topic) v.getTag());
                        startActivity(intent);
                    }
                });
            } else {
                final NewsItem newsItem = (NewsItem) item;
                v = inflater.inflate(R.layout.list_item_article, null);

                TextView textViewTopic = (TextView) v.findViewById(R.id.text_topic);
                TextView textViewDate = (TextView) v.findViewById(R.id.text_date);

                v.setTag(newsItem);
                textViewTopic.setText(newsItem.getTitle());

                // Formats as day-month-year, a pipe, then 24-hour time, using the device's default
                // locale.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy | HH:mm", Locale.getDefault());
                String dateString = formatter.format(newsItem.getPublishDate());
                textViewDate.setText(dateString);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra(NewsDetailsActivity.EXTRA_TYPE, NewsDetailsActivity.KEY_TYPE_NEWS);
                        intent.putExtra(NewsDetailsActivity.EXTRA_ITEM, (NewsItem) v.getTag());
                        startActivity(intent);
                    }
                });
            }

            return v;
        }
    }
}
