/*
 * Sets up a screen from whatever layout getLayoutResource returns, so subclasses can swap only the
 * layout. It installs the layout's toolbar as the action bar with an up arrow and handles that
 * arrow like the back button.
 */
package nl.velrotia.mijnnieuws;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Shows the text about the app; the up arrow goes back. The title is the activity's label.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLayoutResource is called here, so an override decides the layout; the layout must
        // hold a view with id toolbar, since the next lines use it as the action bar.
        setContentView(getLayoutResource());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected int getLayoutResource() {
        return R.layout.activity_about;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow and is handled as back; every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
