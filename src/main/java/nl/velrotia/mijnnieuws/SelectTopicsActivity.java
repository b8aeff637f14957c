/*
 * Lets the user pick news topics as checkboxes, both during onboarding and from the main screen.
 * When the fragment is created, the "preferences_topics" store is rebuilt from the device's
 * Notificare tags, and then one checkbox per topic is built from ROApi's categories. While the
 * fragment is resumed, each checkbox change adds or removes the matching "topic_" tag and marks
 * the news and FAQ caches dirty. The confirm button requires at least one topic, records that
 * onboarding is done, and reports the change to the caller through INTENT_RESULT_TOPICS_CHANGED.
 * In intro mode it also starts MainActivity.
 */
package nl.velrotia.mijnnieuws;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.velrotia.mijnnieuws.API.ROApi;
import nl.velrotia.mijnnieuws.Models.Category;
import nl.velrotia.mijnnieuws.Models.Topic;

import re.notifica.Notificare;
import re.notifica.NotificareCallback;
import re.notifica.NotificareError;
import re.notifica.support.v7.app.ActionBarBaseActivity;

public class SelectTopicsActivity extends ActionBarBaseActivity {
    public static String EXTRA_INTRO_MODE = "EXTRA_INTRO_MODE";
    public static String EXTRA_TOPICS_CHANGED = "EXTRA_TOPICS_CHANGED";
    public static String INTENT_REQUEST_TOPICS_CHANGED = "INTENT_REQUEST_TOPICS_CHANGED";
    /**
     * Serves as the result code here and as the request code in NewsFragment.
     */
    public static int INTENT_RESULT_TOPICS_CHANGED = 1000;

    /**
     * False when launched with EXTRA_INTRO_MODE set to true. The fragment's button reads it
     * through a cast of its activity.
     */
    boolean isRegularMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_topics);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        if (intent != null) {
            isRegularMode = !intent.getBooleanExtra(EXTRA_INTRO_MODE, false);
        }

        getFragmentManager().beginTransaction().replace(R.id.container, new SelectTopicsFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close action exists only in regular mode, so the intro flow can only be left through
        // the fragment's button.
        if (isRegularMode) {
            getMenuInflater().inflate(R.menu.menu_select_topics, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Closing reports "topics changed" unconditionally, so the caller reloads even when
        // nothing was toggled.
        if (item.getItemId() == R.id.action_close_activity) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_TOPICS_CHANGED, true);
            setResult(INTENT_RESULT_TOPICS_CHANGED, intent);
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public static class SelectTopicsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The store is read here and also named for the preference manager, so the checkboxes
            // persist into the same file the button checks.
            SharedPreferences preferences = getActivity().getSharedPreferences("preferences_topics", MODE_PRIVATE);
            getPreferenceManager().setSharedPreferencesName("preferences_topics");
            addPreferencesFromResource(R.xml.preferences_topics);

            // The local store is wiped and refilled from the device tags, so the tags decide the
            // initial state. For example, a tag "topic_42" becomes key "42" set to true. The
            // change listener is only registered in onResume, so these writes send no tag calls
            // back.
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            for (String tag : Notificare.shared().getDeviceTags()) {
                editor.putBoolean(tag.replaceFirst("topic_", ""), true);
            }
            // commit writes synchronously, so the values are in place before the checkboxes below
            // are created and read their state.
            editor.commit();

            PreferenceScreen root = this.getPreferenceScreen();
            // The category list is fetched synchronously from ROApi while the fragment is being
            // created.
            List<Category> categories =  ROApi.sharedInstance(getActivity()).getCategories();

            for (Category category : categories) {
                PreferenceCategory preferenceCategory = new PreferenceCategory(root.getContext());
                preferenceCategory.setTitle(category.getName());

                root.addPreference(preferenceCategory);

                for (Topic topic : category.getTopics()) {
                    CheckBoxPreference checkPref = new CheckBoxPreference(root.getContext());
                    // The key is the topic id, which is the tag suffix without "topic_".
                    // onSharedPreferenceChanged rebuilds the tag from this key.
                    checkPref.setKey(topic.getId());
                    checkPref.setTitle(topic.getTitle());

                    if (topic.getCachedIcon() != null) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), topic.getCachedIcon());
                        // setTint exists only from Lollipop on, so older devices show the icon
                        // untinted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            drawable.setTint(ContextCompat.getColor(getActivity(), R.color.ro_medium_light_grey));
                        }
                        checkPref.setIcon(drawable);
                    }

                    preferenceCategory.addPreference(checkPref);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            // The mode is read again from the intent so that the button label matches the
            // activity's mode.
            boolean isRegularMode = true;
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                isRegularMode = !intent.getBooleanExtra(EXTRA_INTRO_MODE, false);
            }

            // The dimension is returned in pixels and truncated to an int. It is used for both the
            // header padding and the button margins.
            int padding = (int) getResources().getDimension(R.dimen.activity_vertical_margin);

            TextView headerView = new TextView(getActivity());
            headerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ro_cell_selected_background));
            headerView.setText(getString(R.string.text_topics_intro));
            headerView.setTextColor(ContextCompat.getColor(getActivity(), R.color.ro_dark_blue));
            headerView.setTextSize(16);
            headerView.setPadding(padding, padding, padding, padding);

            LinearLayout footerView = new LinearLayout(getActivity());
            Button button = new Button(getActivity());
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(padding, padding, padding, padding);
            button.setLayoutParams(lParams);
            button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            button.setText(isRegularMode ? "OK" : getString(R.string.button_select_topics_next));
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = getActivity().getSharedPreferences("preferences_topics", MODE_PRIVATE);

                    boolean hasSettings = false;
                    // Passes if any stored key is true. With an empty store or all boxes
                    // unchecked, the dialog is shown and the screen stays open.
                    for (String key : preferences.getAll().keySet()) {
                        if (preferences.getBoolean(key, false)) {
                            hasSettings = true;
                            break;
                        }
                    }
                    if (!hasSettings) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.app_name)
                                .setMessage(R.string.error_select_topics_empty)
                                .setPositiveButton("OK", null)
                                .show();
                    } else {
                        // Marks onboarding as done in the group SplashActivity reads, whichever
                        // mode this is.
                        SharedPreferences onboardingPrefs = getActivity().getSharedPreferences(SplashActivity.PREF_GROUP_ONBOARDING, MODE_PRIVATE);
                        SharedPreferences.Editor editor = onboardingPrefs.edit();
                        editor.putBoolean(SplashActivity.PREF_ONBOARDING_DONE, true);
                        editor.apply();

                        // In intro mode there is no caller waiting for a result, so the main
                        // screen is started before this activity finishes.
                        if (!((SelectTopicsActivity) getActivity()).isRegularMode) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }

                        // The result is set in both modes. NewsFragment.onActivityResult reloads
                        // when it sees this extra.
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_TOPICS_CHANGED, true);
                        getActivity().setResult(INTENT_RESULT_TOPICS_CHANGED, intent);

                        getActivity().finish();
                    }
                }
            });

            footerView.addView(button);

            // The list is the ListView created by PreferenceFragment's default layout. The header
            // and footer scroll with the checkboxes.
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering only while resumed limits tag updates to toggles made while the screen
            // is visible.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any toggle marks the cached news and FAQ data dirty in the shared ROApi instance.
            ROApi.sharedInstance(getActivity()).dirtyNews = true;
            ROApi.sharedInstance(getActivity()).dirtyFaq = true;

            // A missing or false value means the box was unchecked, so the matching tag is
            // removed.
            boolean selected = sharedPreferences.getBoolean(key, false);
            if (selected) {
                List<String> tags = new ArrayList<>();
                // Adds the "topic_" prefix back, the reverse of the stripping done in onCreate.
                tags.add("topic_".concat(key));
                Notificare.shared().addDeviceTags(tags, new NotificareCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(NotificareError notificareError) {

                    }
                });
            } else {
                Notificare.shared().removeDeviceTag("topic_".concat(key), new NotificareCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(NotificareError notificareError) {

                    }
                });
            }
        }
    }
}
