/*
 * Counts success and error reports from a known number of operations. When the last report
 * arrives, it invokes one SimpleCallback: onError if any report was an error, otherwise onSuccess.
 */
package nl.melbetra.support.networking.http.callbacks;

public class MultipleCallbackHandler {

  private SimpleCallback callback;
  private int totalCallbacks;
  private int callbacksSoFar;
  private boolean hasError;
  private final Object lock = new Object();

  public MultipleCallbackHandler(int totalCallbacks, SimpleCallback callback) {
    this.totalCallbacks = totalCallbacks;
    this.callback = callback;
  }

  public void reportSuccess() {
    synchronized (lock) {
      callbacksSoFar++;
      handleReport();
    }
  }

  public void reportError() {
    hasError = true;
    synchronized (lock) {
      callbacksSoFar++;
      handleReport();
    }
  }

  public int getTotalCallbacks() {
    return totalCallbacks;
  }

  public int getCallbacksSoFar() {
    return callbacksSoFar;
  }

  private void handleReport() {
    // Equality, not >=, means reports past the total fire nothing, and a total of zero never
    // fires.
    if (totalCallbacks == callbacksSoFar) {
      if (hasError) {
        callback.onError();
      } else {
        callback.onSuccess();
      }
    }
  }
}
