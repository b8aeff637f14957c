/*
 * Shows the FAQ for one topic. The topic comes from the host activity's intent, its questions are
 * fetched through ROApi grouped by subtopic, and the groups are flattened into one list of
 * subtopic headers and question rows. A footer holds three contact buttons that hand off to the
 * dialer or the browser. Tapping a question opens NewsDetailsActivity in FAQ mode with that item.
 */
package nl.velrotia.mijnnieuws;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import java.util.Map;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Helpers.SectionListView.Item;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.Topic;

public class FaqForTopicFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq_for_topic, container, false);

        // Starts empty; rows appear only after the fetch succeeds.
        final FaqForTopicAdapter adapter = new FaqForTopicAdapter(getActivity(), new ArrayList<Item>());
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Configure buttons
        View buttonsView = inflater.inflate(R.layout.view_faq_options, null);
        // The footer sits below the last row, so it still shows while the list has no rows.
        listView.addFooterView(buttonsView);

        View button_faq_call = buttonsView.findViewById(R.id.button_faq_call);
        View button_faq_email = buttonsView.findViewById(R.id.button_faq_email);
        View button_faq_tweeter = buttonsView.findViewById(R.id.button_faq_tweeter);

        ((ImageView) button_faq_call.findViewById(R.id.imageView)).setImageResource(R.drawable.icon_phone);
        ((TextView) button_faq_call.findViewById(R.id.textView)).setText(R.string.button_faq_phone);

        ((ImageView) button_faq_email.findViewById(R.id.imageView)).setImageResource(R.drawable.icon_mail);
        ((TextView) button_faq_email.findViewById(R.id.textView)).setText(R.string.button_faq_email);

        ((ImageView) button_faq_tweeter.findViewById(R.id.imageView)).setImageResource(R.drawable.icon_tweeter);
        ((TextView) button_faq_tweeter.findViewById(R.id.textView)).setText(R.string.button_faq_tweet);

        // ACTION_DIAL only puts the number into the dialer, and the user still starts the call, so
        // no call permission is needed.
        button_faq_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:1400"));
                startActivity(callIntent);
            }
        });

        // Opens a contact form web page in the browser, not an email app.
        button_faq_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.velrotia.nl/contact/contactformulier"));
                startActivity(intent);
            }
        });

        // Opens the web tweet-intent page with a tweet to a fixed account already filled in.
        button_faq_tweeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/intent/tweet?screen_name=Velrotia&text=Mijn%20vraag%3A%20"));
                startActivity(intent);
            }
        });

        // Get intent
        Intent intent = getActivity().getIntent();
        // Reads the Topic that FaqFragment's rows put under EXTRA_TOPIC. With no intent or no
        // topic, nothing is fetched and only the footer shows.
        if (intent != null) {
            // Get the topic to show
            Topic topic = intent.getParcelableExtra(FaqForTopicActivity.EXTRA_TOPIC);
            if (topic != null) {
                // Get all faq items at once
                ROApi.sharedInstance(getActivity()).getFaqItemsForTopic(topic.getId(), new AppCallback<Map<String, List<FaqItem>>>() {
                    @Override
                    public void onSuccess(final Map<String, List<FaqItem>> faqItems) {
                        // Add to adapter
                        List<Item> tempList = new ArrayList<Item>();
                        // Each subtopic key becomes a header row followed by its questions, in the
                        // map's key order; for {A:[q1,q2], B:[q3]} the list becomes A, q1, q2, B,
                        // q3.
                        for (String subtopic : faqItems.keySet()) {
                            tempList.add(new FaqSubtopicItem(subtopic));
                            tempList.addAll(faqItems.get(subtopic));
                        }

                        // Adds all rows in one call after the list is built, rather than one row
                        // at a time.
                        adapter.addAll(tempList);
                    }

                    // On failure the list keeps no rows and only the footer remains.
                    @Override
                    public void onError(final Exception exception) {

                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Adapter for a mixed list: rows whose isSection is true are subtopic headers, and every other
     * row is treated as a FaqItem question.
     */
    class FaqForTopicAdapter extends ArrayAdapter<Item> {

        private List<Item> items;
        private LayoutInflater inflater;

        public FaqForTopicAdapter(Context context, List<Item> items) {
            super(context, 0, items);
            // This is the same list that ArrayAdapter changes, so items.get sees rows added
            // through addAll.
            this.items = items;

            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            Item item = items.get(position);

            // Both row layouts need a TextView as their root, because the inflated view is cast
            // directly; a non-section item that is not a FaqItem would fail its cast.
            if (item.isSection()) {
                view = inflater.inflate(R.layout.list_item_faq_subtopic, null);
                ((TextView) view).setText(((FaqSubtopicItem) item).getSubtopic());

            } else {
                view = inflater.inflate(R.layout.list_item_faq_item, null);
                ((TextView) view).setText(((FaqItem) item).getQuestion());

                // The item is stored in the view's tag so that the click code can get it back from
                // the clicked view.
                view.setTag(item);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the FAQ type key together with the tapped item.
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra(NewsDetailsActivity.EXTRA_TYPE, NewsDetailsActivity.KEY_TYPE_FAQ);
                        intent.putExtra(NewsDetailsActivity.EXTRA_ITEM, (FaqItem) view.getTag());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }

    /**
     * Header row that holds only the subtopic name; because isSection returns true, getView draws
     * it with the header layout.
     */
    class FaqSubtopicItem implements Item {

        private String subtopic;

        public FaqSubtopicItem(String subtopic) {
            this.subtopic = subtopic;
        }

        public String getSubtopic() {
            return subtopic;
        }

        @Override
        public boolean isSection() {
            return true;
        }
    }
}
