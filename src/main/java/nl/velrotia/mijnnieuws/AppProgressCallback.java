/*
 * Adds percentage progress reports to an AppCallback.
 */
package nl.velrotia.mijnnieuws;

public interface AppProgressCallback<T> extends AppCallback<T> {
    void onProgressChanged(int percentage);
}
