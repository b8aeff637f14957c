/*
 * Stand-in for the Notificare push SDK and its server, which no registry here serves. It keeps
 * what the server would keep (the notifications flag and the device tags) in its own
 * SharedPreferences, and calls the intent receiver's ready hook after launch. No push is sent.
 */
package re.notifica;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Notificare {

    private static final String TAG = Notificare.class.getSimpleName();
    private static final String PREFERENCES = "re.notifica.standin";
    private static final String KEY_NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String KEY_DEVICE_TAGS = "device_tags";

    private static Notificare instance;

    private Context context;
    private Class<? extends NotificareIntentReceiver> intentReceiver;

    public static synchronized Notificare shared() {
        if (instance == null) {
            instance = new Notificare();
        }
        return instance;
    }

    /**
     * Keeps the application context and, like a real asynchronous launch, reports ready on the
     * main thread later, so settings made right after launch are in place by then.
     */
    public void launch(Context context) {
        this.context = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (intentReceiver == null) {
                    return;
                }
                try {
                    intentReceiver.newInstance().onReady();
                } catch (InstantiationException | IllegalAccessException e) {
                    Log.e(TAG, "Cannot create the intent receiver", e);
                }
            }
        });
    }

    /**
     * The stand-in shows and logs no pushes, so this and the two settings below apply to nothing.
     */
    public void setDebugLogging(boolean debugLogging) {
    }

    public void setIntentReceiver(Class<? extends NotificareIntentReceiver> intentReceiver) {
        this.intentReceiver = intentReceiver;
    }

    public void setSmallIcon(int smallIcon) {
    }

    public void setAllowJavaScript(boolean allowJavaScript) {
    }

    public void enableNotifications() {
        preferences().edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, true).commit();
    }

    public void disableNotifications() {
        preferences().edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, false).commit();
    }

    public List<String> getDeviceTags() {
        return new ArrayList<>(preferences().getStringSet(KEY_DEVICE_TAGS, new HashSet<String>()));
    }

    public void addDeviceTags(List<String> tags, NotificareCallback<Boolean> callback) {
        Set<String> stored = new HashSet<>(getDeviceTags());
        stored.addAll(tags);
        preferences().edit().putStringSet(KEY_DEVICE_TAGS, stored).commit();
        callback.onSuccess(true);
    }

    public void removeDeviceTag(String tag, NotificareCallback<Boolean> callback) {
        Set<String> stored = new HashSet<>(getDeviceTags());
        stored.remove(tag);
        preferences().edit().putStringSet(KEY_DEVICE_TAGS, stored).commit();
        callback.onSuccess(true);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
