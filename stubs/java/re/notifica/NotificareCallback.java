/*
 * Stand-in for the Notificare push SDK (see Notificare.java): the result callback of its calls.
 */
package re.notifica;

public interface NotificareCallback<T> {
    void onSuccess(T result);

    void onError(NotificareError error);
}
