/*
 * Holds one process-wide instance, created lazily by shared(), that owns the application context,
 * an InternetConnectionManager and a TypefaceCache. Until launch runs, all three getters return
 * null. Later launch calls only log a warning and keep the first context and objects.
 */
package nl.melbetra.support;

import android.content.Context;
import android.util.Log;

import nl.melbetra.support.networking.InternetConnectionManager;
import nl.melbetra.support.widget.TypefaceCache;

public class MangroveSupport {

    private static final Object lock = new Object();
    private static final String TAG = MangroveSupport.class.getSimpleName();

    public static final String INTENT_ACTION_CLOSE_NO_INTERNET_VIEW = "nl.melbetra.support.action.close_no_internet_view";

    private boolean setup;
    private static MangroveSupport sharedInstance;

    //shared instances
    private Context applicationContext;
    private InternetConnectionManager internetConnectionManager;
    private TypefaceCache typefaceCache;

    /*
    static methods
     */

    public static MangroveSupport shared() {
        // The null check and the creation share one lock, so callers racing on the first call all
        // receive the same instance.
        synchronized (lock) {
            if (sharedInstance == null) {
                sharedInstance = new MangroveSupport();
            }
            return sharedInstance;
        }
    }

    /*
    methods
     */

    private MangroveSupport() {}

    /**
     * launch the MangroveSupport class. Calling it more than once only logs a warning.
     * @param context Context object. Recommended is to use the application context.
     */
    public void launch(Context context) {
        if (setup) {
            Log.w(TAG, "MangroveSupport already launched.");
        }
        else {
            setup = true;
            setApplicationContext(context);
            internetConnectionManager = new InternetConnectionManager(context);
            typefaceCache = new TypefaceCache();
        }
    }

    /*
getters and setters
 */

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Protected, so only this class, its package or a subclass can replace the stored context;
     * launch is the only caller shown.
     */
    protected void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public InternetConnectionManager getInternetConnectionManager() {
        return internetConnectionManager;
    }

    public TypefaceCache getTypefaceCache() {
        return typefaceCache;
    }
}
