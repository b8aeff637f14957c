/*
 * Stand-in for the Notificare push SDK (see Notificare.java): the base of the app's intent
 * receiver, created by Notificare from the class given to setIntentReceiver.
 */
package re.notifica;

public class NotificareIntentReceiver {

    /**
     * Called on the main thread once Notificare has launched.
     */
    public void onReady() {
    }
}
