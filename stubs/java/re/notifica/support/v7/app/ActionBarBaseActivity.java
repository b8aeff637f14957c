/*
 * Stand-in for the Notificare support library (see re/notifica/Notificare.java): an
 * AppCompatActivity base for screens with an action bar.
 */
package re.notifica.support.v7.app;

import android.support.v7.app.AppCompatActivity;

public class ActionBarBaseActivity extends AppCompatActivity {
}
