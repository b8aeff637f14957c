/*
 * Shows the detail screen for a news item or an FAQ item passed in the launching intent.
 * EXTRA_TYPE decides whether EXTRA_ITEM is read as a NewsItem or a FaqItem, and the item's topic
 * title becomes the screen title. NewsDetailsFragment reads the same two extras from its
 * activity's intent.
 */
package nl.velrotia.mijnnieuws;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import nl.velrotia.mijnnieuws.Models.FaqItem;
import nl.velrotia.mijnnieuws.Models.NewsItem;

public class NewsDetailsActivity extends AppCompatActivity {

    /**
     * Values of EXTRA_TYPE; callers pass one of these so receivers know which parcelable class
     * EXTRA_ITEM holds.
     */
    public static final String KEY_TYPE_NEWS = "NEWS";
    public static final String KEY_TYPE_FAQ = "FAQ";

    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_ITEM = "EXTRA_ITEM";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra(EXTRA_TYPE);

            // A type matching neither key leaves the default title.
            if (type.equals(KEY_TYPE_NEWS)) {
                NewsItem item = intent.getParcelableExtra(EXTRA_ITEM);
                if (item != null) {
                    setTitle(item.getTopic().getTitle());
                }
            }
            else if (type.equals(KEY_TYPE_FAQ)) {
                FaqItem item = intent.getParcelableExtra(EXTRA_ITEM);
                if (item != null) {
                    setTitle(item.getTopic().getTitle());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button, returning to whichever screen
                // launched this one.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
