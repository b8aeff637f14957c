/*
 * Result callback for asynchronous work: onSuccess receives the data and onError the failure.
 */
package nl.velrotia.mijnnieuws;

public interface AppCallback<T> {
    void onSuccess(T data);

    void onError(final Exception exception);
}
