/*
 * Lists the news items of one topic and opens the detail screen for a tapped item. The adapter
 * starts empty and is bound to the list before any request is made. When the host intent carries a
 * topic, ROApi is asked for that topic's items by id, and the success callback appends them to the
 * adapter. Each row keeps its NewsItem as the view tag, and its click handler reads the item back
 * from that tag to fill the NewsDetailsActivity intent.
 */
package nl.velrotia.mijnnieuws;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Helpers.DateFormatter;
import nl.velrotia.mijnnieuws.Models.NewsItem;
import nl.velrotia.mijnnieuws.Models.Topic;

/**
 * Shows the news of one topic, passed by the host activity as the NewsForTopicActivity.EXTRA_TOPIC
 * parcelable. With no intent or no topic, no request is made and the list stays empty.
 */
public class NewsForTopicFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_for_topic, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        // The empty list handed in here is the same list the adapter later indexes in getView.
        final NewsForTopicAdapter adapter = new NewsForTopicAdapter(getActivity(), new ArrayList<NewsItem>());
        listView.setAdapter(adapter);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Topic topic = intent.getParcelableExtra(NewsForTopicActivity.EXTRA_TOPIC);
            if (topic != null) {
                // The items are fetched by topic id. On error the callback does nothing, so the
                // list simply stays empty.
                ROApi.sharedInstance(getActivity()).getNewsItemForTopic(topic.getId(), new AppCallback<SortedSet<NewsItem>>() {
                    @Override
                    public void onSuccess(final SortedSet<NewsItem> result) {
                        // Copies the sorted set into a list, so rows appear in the set's iteration
                        // order.
                        adapter.addAll(new ArrayList<>(result));
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }

        return rootView;
    }

    class NewsForTopicAdapter extends ArrayAdapter<NewsItem>  {
        private List<NewsItem> items;
        private LayoutInflater inflater;

        public NewsForTopicAdapter(Context context, List<NewsItem> items) {
            // Resource id 0 is passed because getView inflates its own layout and never uses the
            // default one.
            super(context, 0, items);

            // ArrayAdapter keeps the list it is given as its backing store, so items set in addAll
            // are visible through this field.
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NewsItem newsItem = items.get(position);
            // A new row is inflated on every call and convertView is not reused.
            View v = inflater.inflate(R.layout.list_item_article, null);

            TextView textViewTopic = (TextView) v.findViewById(R.id.text_topic);
            TextView textViewDate = (TextView) v.findViewById(R.id.text_date);

            // Storing the item on the view lets the shared click handler recover it without
            // capturing the position.
            v.setTag(newsItem);
            textViewTopic.setText(newsItem.getTitle());
            textViewDate.setText(DateFormatter.format(newsItem.getPublishDate()));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra(NewsDetailsActivity.EXTRA_TYPE, NewsDetailsActivity.KEY_TYPE_NEWS);
                    intent.putExtra(NewsDetailsActivity.EXTRA_ITEM, (NewsItem) v.getTag());
                    startActivity(intent);
                }
            });

            return v;
        }
    }
}
