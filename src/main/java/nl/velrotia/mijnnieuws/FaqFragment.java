/*
 * Lists the user's followed topics as entry points into the FAQ, with a loading row shown while
 * the full FAQ set is fetched. onFragmentInteraction drives loading: it resets the adapter to a
 * single null entry, which getView draws as the loading row and whose ProgressBar it keeps in a
 * field for progress updates, then requests all FAQ items through ROApi. The isLoading flag allows
 * only one request at a time. The add-topic menu action opens SelectTopicsActivity, and a result
 * reporting changed topics starts a reload.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.Topic;

public class FaqFragment extends Fragment implements MainActivity.OnFragmentInteractionListener {

    /**
     * Bar inside the loading row, captured when getView draws the null placeholder; it is null
     * until that row has been drawn.
     */
    private ProgressBar progressBar;

    private FaqAdapter adapter;

    /**
     * True from the start of a request until its success or error callback. A call while it is
     * true resets the list but does not start a second request.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        // Stays empty until onFragmentInteraction runs; onCreateView starts no load of its own.
        adapter = new FaqAdapter(getActivity(), new ArrayList<Topic>());
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Without this, the fragment's onCreateOptionsMenu is not called and the add-topic action
        // does not appear.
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
        if (item.getItemId() == R.id.action_add_topic) {
            final Intent intent = new Intent(getActivity(), SelectTopicsActivity.class);
            // The same constant is the request code here and the result code that onActivityResult
            // checks.
            startActivityForResult(intent, SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction() {
        if (adapter != null) {
            adapter.clear();
            // A null entry is the loading placeholder that getView recognises.
            adapter.add(null);

            if (!isLoading) {
                isLoading = true;
                ROApi.sharedInstance(getActivity()).getFaqItems(new AppProgressCallback<Map<Topic, Map<String, List<FaqItem>>>>() {
                    @Override
                    public void onSuccess(final Map<Topic, Map<String, List<FaqItem>>> faqItems) {
                        // Cleared before the activity check, so a later call can start a new
                        // request even when this result was not shown.
                        isLoading = false;
                        // A fragment that has left its activity shows nothing; the result stays cached.
                        if (getActivity() == null) return;
                        // Get the user topics at the end
                        final List<Topic> followedTopics = ROApi.sharedInstance(getActivity()).getFollowingTopics();
                        // The list is filled from ROApi's followed topics, not from the fetched
                        // map. Adapter changes go through runOnUiThread, so they happen on the
                        // main thread whichever thread delivers the callback.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Remove progress view
                                adapter.clear();
                                // Add the updated user topics.
                                adapter.addAll(followedTopics);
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
                                // Updates the loading row that was drawn most recently.
                                progressBar.setProgress(percentage);
                            }
                        });
                    }

                    @Override
                    public void onError(final Exception exception) {
                        // Cleared first for the same reason as on success, so a retry can start.
                        isLoading = false;
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Remove progress view
                                adapter.clear();
                                // After clear the list has no rows, and the dialog reports the
                                // failed load.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.app_name)
                                        .setMessage(R.string.error_loading_faq)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks the result code, not the request code, so SelectTopicsActivity must finish with
        // this constant and an intent carrying EXTRA_TOPICS_CHANGED; data is read without a null
        // check.
        if (resultCode == SelectTopicsActivity.INTENT_RESULT_TOPICS_CHANGED) {
            // Check if user topics have changed.
            boolean userTopicsChanged = data.getBooleanExtra(SelectTopicsActivity.EXTRA_TOPICS_CHANGED, false);
            // Only load the items if the user topics have changed
            if (userTopicsChanged) {
                // Reloads through the same path the host uses, so the isLoading guard still
                // applies.
                onFragmentInteraction();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two kinds of row: a null Topic gives the loading row, and any other Topic gives a row with
     * its cached icon and title.
     */
    class FaqAdapter extends ArrayAdapter<Topic> {

        private List<Topic> items;
        private LayoutInflater inflater;

        public FaqAdapter(Context context, List<Topic> items) {
            super(context, 0, items);
            // This is the same list that ArrayAdapter changes, so clear, add and addAll are
            // visible to items.get.
            this.items = items;

            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Topic item = items.get(position);
            View view;

            if (item == null) {
                // Inflated against the parent without attaching it, so the parent's layout params
                // apply to the row.
                view = inflater.inflate(R.layout.view_loading_feeds, parent, false);
                // Kept so that onProgressChanged can update this bar.
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            } else {
                view = inflater.inflate(R.layout.list_item_topic, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.image_icon);
                TextView textView = (TextView) view.findViewById(R.id.text_topic);

                imageView.setImageBitmap(item.getCachedIcon());
                textView.setText(item.getTitle());

                view.setTag(item);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the tapped Topic under EXTRA_TOPIC, which FaqForTopicFragment
                        // reads from its activity's intent.
                        Intent intent = new Intent(getActivity(), FaqForTopicActivity.class);
                        intent.putExtra(FaqForTopicActivity.EXTRA_TOPIC, (Topic) view.getTag());
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }
}
