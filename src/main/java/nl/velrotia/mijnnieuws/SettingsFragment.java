/*
 * Shows the settings screen as a list of four fixed rows, each identified by a string key. The
 * adapter inflates a different layout per key: the notifications row is a switch bound to
 * UserPreferences, and the other three are text rows that open the topic selection, about and
 * feedback activities when tapped.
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import nl.velrotia.mijnnieuws.Helpers.UserPreferences;

public class SettingsFragment extends Fragment {

	/**
	 * The keys only pick the row type and are never displayed; visible text comes from string
	 * resources.
	 */
	final private static String VIEW_NOTIFICATIONS = "NOTIFICATIONS";
	final private static String VIEW_SELECT_TOPICS = "SELECT_TOPICS";
	final private static String VIEW_ABOUT = "ABOUT";
	final private static String VIEW_FEEDBACK = "FEEDBACK";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_settings,
				container, false);

		ListView listView = (ListView) rootView.findViewById(R.id.listView);

		// Array order sets the row order on screen.
		String items[] = new String[] { VIEW_NOTIFICATIONS, VIEW_SELECT_TOPICS,
				VIEW_ABOUT, VIEW_FEEDBACK };
		SettingsAdapter adapter = new SettingsAdapter(getActivity(),
				Arrays.asList(items));
		listView.setAdapter(adapter);

		return rootView;
	}

	class SettingsAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater;
		private List<String> items;

		public SettingsAdapter(Context context, List<String> items) {
			// Resource id 0 is passed because getView inflates its own layouts and never uses
			// ArrayAdapter's default row view.
			super(context, 0, items);
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final String item = items.get(position);

			// A new view is inflated for every row instead of reusing convertView, since rows use
			// different layouts and a recycled switch row could otherwise end up showing a text
			// item.
			if (item.equals(VIEW_NOTIFICATIONS)) {
				convertView = inflater.inflate(
						R.layout.list_item_notifications, parent, false);
				Switch sw = (Switch) convertView.findViewById(R.id.switchView);
				// The stored state is applied before the listener is attached, so setting it does
				// not trigger a write back to preferences.
				sw.setChecked(UserPreferences.sharedInstance(getActivity())
						.isNotificationsEnabled());
				sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							UserPreferences.sharedInstance(getActivity())
									.enableNotifications();
						} else {
							UserPreferences.sharedInstance(getActivity())
									.disableNotifications();
						}
					}
				});
			} else if (item.equals(VIEW_SELECT_TOPICS)) {
				convertView = inflater.inflate(
						R.layout.list_item_settings_simple, parent, false);
				// The cast requires the simple layout's root view to be a TextView.
				TextView tv = (TextView) convertView;
				tv.setText(getString(R.string.text_settings_item_selected_topics));

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SelectTopicsActivity.class);
						startActivity(intent);
					}
				});
			} else if (item.equals(VIEW_ABOUT)) {
				convertView = inflater.inflate(
						R.layout.list_item_settings_simple, parent, false);
				TextView tv = (TextView) convertView;
				tv.setText(getString(R.string.text_settings_item_about));

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AboutActivity.class);
						startActivity(intent);
					}
				});
			} else if (item.equals(VIEW_FEEDBACK)) {
				convertView = inflater.inflate(
						R.layout.list_item_settings_simple, parent, false);
				TextView tv = (TextView) convertView;
				tv.setText(getString(R.string.text_settings_item_feedback));

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FeedbackActivity.class);
						startActivity(intent);
					}
				});
			}

			// A key that matches none of the branches returns convertView as it was passed in,
			// which may be null.
			return convertView;
		}
	}
}
