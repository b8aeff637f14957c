/*
 * Signals only whether an operation succeeded or failed, and carries no result or error details.
 */
package nl.melbetra.support.networking.http.callbacks;

public interface SimpleCallback {

  void onSuccess();

  void onError();

}
