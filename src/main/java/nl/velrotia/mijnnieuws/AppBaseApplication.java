package nl.velrotia.mijnnieuws;

import android.app.Application;
import android.content.Context;

import nl.velrotia.mijnnieuws.Helpers.FontsOverride;

import re.notifica.Notificare;

/**
 * Application class that launches Notificare and sets up the default font.
 */
public class AppBaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Launched first, so the settings below apply to a running instance.
        Notificare.shared().launch(this);

        Notificare.shared().setDebugLogging(false);
        Notificare.shared().setIntentReceiver(AppReceiver.class);

        // Decide what small icon to use for your notifications.
        Notificare.shared().setSmallIcon(R.drawable.ic_stat_notify_msg);

        // Allow rich push notification to execute javascript
        Notificare.shared().setAllowJavaScript(true);

        // Setup default font.
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/ROsanswebtextregular.ttf");

        // Assigned last, so getAppContext returns null until onCreate reaches here.
        AppBaseApplication.context = getApplicationContext();
    }

    private static Context context;

    public static Context getAppContext() {
        return AppBaseApplication.context;
    }
}
