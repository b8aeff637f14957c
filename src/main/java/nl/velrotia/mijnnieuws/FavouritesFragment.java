/*
 * Shows the user's saved favourite news items and FAQ items in one list, split into a header row
 * per group. reloadData reads both collections from UserPreferences and flattens them into a
 * single list. FavouritesAdapter renders that list, picking a row layout by entry kind. Tapping a
 * news or FAQ row opens NewsDetailsActivity with a type extra and the item as a parcelable. The
 * list is filled once, when the view is created.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.velrotia.mijnnieuws.Helpers.DateFormatter;
import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;
import nl.velrotia.mijnnieuws.Helpers.SectionListView.SectionItem;
import nl.velrotia.mijnnieuws.Helpers.UserPreferences;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.NewsItem;

public class FavouritesFragment extends Fragment {

    /**
     * Created in onCreateView before reloadData runs; reloadData dereferences it, so it must not
     * be called earlier.
     */
    private FavouritesAdapter adapter;

    public FavouritesFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // ArrayAdapter keeps the list passed in, and its clear and addAll change that same list.
        // The adapter's own items field therefore always sees what reloadData added.
        this.adapter = new FavouritesAdapter(getActivity(), new ArrayList<Item>());
        listView.setAdapter(this.adapter);

        reloadData();

        return view;
    }


    /**
     * Builds the flat row list as the News header, then the news items or one null, then the
     * Questions header, then the FAQ items or one null. For example, 2 news favourites and no FAQ
     * favourites give 5 rows: header, news1, news2, header, null.
     */
    private void reloadData() {
        adapter.clear();

        List<Item> tempList = new ArrayList<Item>();

        tempList.add(new SectionItem(getString(R.string.tabbar_item_news)));
        List<NewsItem> newsItems = UserPreferences.sharedInstance(getActivity()).getFavouriteNews();
        // A null entry marks an empty group; getView turns it into the empty-state row, so each
        // header is always followed by at least one row.
        if (newsItems == null || newsItems.size() == 0) {
            tempList.add(null);
        }
        else {
            tempList.addAll(newsItems);
        }

        tempList.add(new SectionItem(getString(R.string.tabbar_item_questions)));
        List<FaqItem> faqItems = UserPreferences.sharedInstance(getActivity()).getFavouriteFaqs();
        if (faqItems == null || faqItems.size() == 0) {
            tempList.add(null);
        }
        else {
            tempList.addAll(faqItems);
        }

        // Entries are collected in tempList first and then added in one call, so the adapter
        // receives the whole list at once.
        adapter.addAll(tempList);
    }


    class FavouritesAdapter extends ArrayAdapter<Item> {

        private LayoutInflater inflater;
        private List<Item> items;

        public FavouritesAdapter(Context context, List<Item> items) {
            super(context, 0, items);

            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows may come from any of the four layouts because this adapter reports a
            // single view type. Each recognised kind therefore inflates its own layout instead of
            // reusing convertView.
            Item item = items.get(position);
            View itemView = convertView;

            // The null check must come before isSection, since null entries are the empty-group
            // markers from reloadData.
            if (item == null) {
                itemView = inflater.inflate(R.layout.list_item_favourites_empty, parent, false);
            }
            else if (item.isSection()) {
                SectionItem sectionItem = (SectionItem) item;

                itemView = inflater.inflate(R.layout.list_item_favourites_header, parent, false);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                TextView textView = (TextView) itemView.findViewById(R.id.textView);

                // The icon is chosen by comparing the label with the same strings reloadData used
                // for the headers. A label matching neither keeps the layout's default image.
                if (sectionItem.getLabel().equals(getString(R.string.tabbar_item_news))) {
                    imageView.setImageResource(R.drawable.tabbar_icon_news);
                }
                else if (sectionItem.getLabel().equals(getString(R.string.tabbar_item_questions))) {
                    imageView.setImageResource(R.drawable.tabbar_icon_vacs);
                }

                textView.setText(sectionItem.getLabel());
            }
            else if (item instanceof NewsItem) {
                NewsItem newsItem = (NewsItem) item;

                itemView = inflater.inflate(R.layout.list_item_article, parent, false);
                TextView topicLabel = (TextView) itemView.findViewById(R.id.text_topic);
                TextView dateLabel = (TextView) itemView.findViewById(R.id.text_date);

                // The item is stored as the view's tag so the click listener reads it from the
                // clicked view rather than capturing the loop variable. EXTRA_TYPE tells
                // NewsDetailsActivity which parcelable class to read.
                itemView.setTag(newsItem);
                topicLabel.setText(newsItem.getTitle());
                dateLabel.setText(DateFormatter.format(newsItem.getPublishDate()));
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra(NewsDetailsActivity.EXTRA_TYPE, NewsDetailsActivity.KEY_TYPE_NEWS);
                        intent.putExtra(NewsDetailsActivity.EXTRA_ITEM, (NewsItem) v.getTag());
                        startActivity(intent);
                    }
                });
            }
            else if (item instanceof FaqItem) {
                itemView = inflater.inflate(R.layout.list_item_faq_item, parent, false);
                // The FAQ row layout's root view is itself the TextView, so no child lookup is
                // needed.
                TextView textView = (TextView) itemView;
                textView.setText(((FaqItem)item).getQuestion());

                itemView.setTag(item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra(NewsDetailsActivity.EXTRA_TYPE, NewsDetailsActivity.KEY_TYPE_FAQ);
                        intent.putExtra(NewsDetailsActivity.EXTRA_ITEM, (FaqItem) v.getTag());
                        startActivity(intent);
                    }
                });
            }

            return itemView;
        }

    }
}
