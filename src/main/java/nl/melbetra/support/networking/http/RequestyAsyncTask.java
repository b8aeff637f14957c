package nl.melbetra.support.networking.http;

import android.os.AsyncTask;

/**
 * Executes a {@link Requesty} off the main thread.
 */
class RequestyAsyncTask extends AsyncTask<Requesty, Void, Responsy> {
    @Override
    protected Responsy doInBackground(Requesty... requesties) {
        // Only the first argument is used, and call() always passes exactly one.
        return requesties[0].execute();
    }
}
