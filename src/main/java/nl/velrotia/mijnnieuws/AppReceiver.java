package nl.velrotia.mijnnieuws;

import nl.velrotia.mijnnieuws.Helpers.UserPreferences;

import re.notifica.Notificare;
import re.notifica.NotificareIntentReceiver;

/**
 * Notificare's intent receiver for this app. Once Notificare is ready, notifications are turned on
 * when the stored setting says so (its default), so the push state follows the settings switch.
 */
public class AppReceiver extends NotificareIntentReceiver {

    @Override
    public void onReady() {
        if (UserPreferences.sharedInstance(AppBaseApplication.getAppContext()).isNotificationsEnabled()) {
            Notificare.shared().enableNotifications();
        }
    }
}
