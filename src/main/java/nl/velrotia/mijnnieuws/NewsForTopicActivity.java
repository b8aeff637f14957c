/*
 * Sets up a topic screen. The layout comes from getLayoutResource, its toolbar becomes the action
 * bar with an up arrow, and the title comes from the Topic parcelable in the launching intent
 * under EXTRA_TOPIC. Subclasses change only the layout and keep the title and up handling.
 */
package nl.velrotia.mijnnieuws;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import nl.velrotia.mijnnieuws.Models.Topic;

/**
 * Hosts NewsForTopicFragment for the topic passed as EXTRA_TOPIC, with the topic as title.
 */
public class NewsForTopicActivity extends AppCompatActivity {

    /**
     * Key under which callers put the Topic parcelable in the intent that starts this screen.
     */
    public static final String EXTRA_TOPIC = "EXTRA_TOPIC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // With no intent or no topic extra, setTitle is skipped and the activity keeps its default
        // title.
        if (intent != null) {
            Topic topic = intent.getParcelableExtra(EXTRA_TOPIC);
            if (topic != null) {
                setTitle(topic.getTitle());
            }
        }
    }

    /**
     * The layout holds the toolbar and the fragment that reads EXTRA_TOPIC.
     */
    protected int getLayoutResource() {
        return R.layout.activity_news_for_topic;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; other items are left to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
