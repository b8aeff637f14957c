/*
 * Writes Android log lines for each stage of a Requesty call, with the detail chosen by the Level
 * passed to every method. Requesty calls start before a request runs, redirect and the renewal
 * methods while it handles redirects and 401 responses, and end with the final response. The
 * methods are static and keep no state between calls.
 */
package nl.melbetra.support.networking.http;

import android.util.Log;

import java.util.Locale;

/**
 * Logger class which provides centralized logging of requests, with a customizable level of detail.
 */
public class RequestyLog {
    /**
     * Lines are tagged with Requesty's simple name rather than this class's, so all request
     * logging shares one tag.
     */
    private static final String TAG = Requesty.class.getSimpleName();

    /**
     * Available log levels
     */
    public enum Level {
        /**
         * Declaration order matters: redirect and the renewal methods log at any ordinal above
         * NONE, and end treats ADVANCED and CURLY alike by comparing ordinals. Moving a constant
         * changes those checks.
         */
        NONE, BASIC, DETAILED, ADVANCED, CURLY
    }

    /**
     * NONE logs nothing. BASIC and DETAILED print the same line; ADVANCED adds the body, encoded
     * again just for the log, or null without an encoder; CURLY also appends buildCurlCommand.
     */
    static void start(Level logLevel, Requesty requesty) {
        if (logLevel == Level.BASIC || logLevel == Level.DETAILED) {
            Log.i(TAG, String.format("Request started (%s): %s", requesty.getMethod(), requesty.getUrl()));

        } else if (logLevel == Level.ADVANCED) {
            Log.i(TAG, String.format(Locale.US, "Request started (%s): %s\nRequest payload: %s",
                    requesty.getMethod(),
                    requesty.getUrl(),
                    requesty.getBodyEncoder() != null ? requesty.getBodyEncoder().encodeBody() : null));

        } else if (logLevel == Level.CURLY) {
            Log.i(TAG, String.format(Locale.US, "Request started (%s): %s\nRequest payload: %s\ncURL command: %s",
                    requesty.getMethod(),
                    requesty.getUrl(),
                    requesty.getBodyEncoder() != null ? requesty.getBodyEncoder().encodeBody() : null,
                    requesty.buildCurlCommand()));

        }
    }

    static void redirect(Level logLevel, String location) {
        if (logLevel.ordinal() > Level.NONE.ordinal()) {
            Log.w(TAG, String.format("Redirecting request to: %s", location));
        }
    }

    static void authRenewStart(Level logLevel) {
        if (logLevel.ordinal() > Level.NONE.ordinal()) {
            Log.i(TAG, "Authentication renewal started");
        }
    }

    static void authRenewEnd(Level logLevel, boolean success) {
        if (logLevel.ordinal() > Level.NONE.ordinal()) {
            if (success) {
                Log.i(TAG, "Authentication renewal finished");
            } else {
                Log.w(TAG, "Authentication renewal finished with error");
            }
        }
    }

    /**
     * The error decides the branch: without one the line goes to info, with one to error with the
     * exception attached. For example, a DETAILED success with code 200 logs "Request finished:
     * (200)" and the URL.
     */
    static void end(Level logLevel, Responsy response) {
        if (response.getError() == null) {
            if (logLevel == Level.BASIC) {
                Log.i(TAG, String.format("Request finished: %s", response.getOriginalRequesty().getUrl()));

            } else if (logLevel == Level.DETAILED) {
                Log.i(TAG, String.format(Locale.US, "Request finished: (%d) %s",
                        response.getResponseCode(),
                        response.getOriginalRequesty().getUrl()));

            } else if (logLevel.ordinal() >= Level.ADVANCED.ordinal()) {
                Log.i(TAG, String.format(Locale.US, "Request finished: (%d) %s\nResponse payload: %s",
                        response.getResponseCode(),
                        response.getOriginalRequesty().getUrl(),
                        response.asString()));
            }
        } else {
            if (logLevel == Level.BASIC) {
                Log.e(TAG, String.format("Request finished with error: %s", response.getOriginalRequesty().getUrl()), response.getError());

            } else if (logLevel == Level.DETAILED) {
                Log.e(TAG, String.format(Locale.US, "Request finished with error: (%d) %s",
                        response.getResponseCode(),
                        response.getOriginalRequesty().getUrl()), response.getError());

            } else if (logLevel.ordinal() >= Level.ADVANCED.ordinal()) {
                Log.e(TAG, String.format(Locale.US, "Request finished with error: (%d) %s\nResponse payload: %s",
                        response.getResponseCode(),
                        response.getOriginalRequesty().getUrl(),
                        response.asString()),
                        response.getError());
            }
        }
    }
}
