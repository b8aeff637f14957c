package nl.melbetra.support.networking.http;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import nl.melbetra.support.networking.http.authentication.IAuthorizationRenewer;
import nl.melbetra.support.networking.http.authentication.IHttpAuthorization;
import nl.melbetra.support.networking.http.body.IHttpBodyEncoder;
import nl.melbetra.support.networking.http.callbacks.RequestyCallback;
import nl.melbetra.support.networking.http.callbacks.SimpleCallback;

/**
 * A Class which can handle your HTTP requests.<br>
 * You can add the body by setting an {@link IHttpBodyEncoder}, which takes care of encoding it to the needed payload.<br>
 * It has default headers, and you can add extra headers to each request.<br>
 * You can choose to follow the redirection you get, by default this is turned off. If you choose to follow redirects, it will only follow these codes:
 * {@link HttpURLConnection#HTTP_MOVED_PERM}, {@link HttpURLConnection#HTTP_MOVED_TEMP} and 307<br>
 * When an {@link IAuthorizationRenewer} is set, a 401 response triggers a renewal of the authorization, after which the request is performed
 * again; a 401 after that renewal is passed on.<br>
 * Making use of the {@link RequestyCallback} you can execute the code when either success or error.<br>
 */
public class Requesty {

    /**
     * An inner Interface which can be used to signal the calling callers for success or error.<br>
     * Used internally to create uniformity is using default and extended {@link RequestyCallback}
     */
    private interface InternalCallback {
        public void onStart();

        public void onComplete(Responsy response);
    }

    /******************************************************************************************************************************************
     * Configuration parameters classes and methods
     ******************************************************************************************************************************************/

    private static final int CONNECTION_TIMEOUT = 10000;
    /**
     * This is sent as the Connection header on every attempt and repeated in the curl command.
     */
    private static final String CONNECTION_HEADER = "close";
    /**
     * The wait between attempts starts at 1000 ms and doubles each time: 1000, 2000, 4000, 8000,
     * 16000 ms.
     */
    private static final int DEFAULT_RETRY_TIMEOUT = 1000;
    private static final int MAX_RETRY_TIMEOUT = 30000;
    private static final int DEFAULT_ATTEMPTS = 0;
    /**
     * attempt starts at 0 and the loop runs while attempt <= MAX_RETRIES, so at most 5 attempts
     * are made in total.
     */
    private static final int MAX_RETRIES = 4;
    private static final int RETRY_BACKOFF_FACTOR = 2;
    /**
     * These are per-run state. call() resets them, so every redirect hop and every run after a
     * renewal gets the full retry budget.
     */
    private int attempt = DEFAULT_ATTEMPTS;
    private int retryTimeout = DEFAULT_RETRY_TIMEOUT;
    private String url;
    private String method = "GET";
    private IHttpBodyEncoder bodyEncoder;
    private RequestyLog.Level logLevel = RequestyLog.Level.NONE;
    private boolean followRedirects = false;
    private Map<String, String> headers;
    private RequestyCallback callback;
    private IHttpAuthorization httpAuthorization;
    private IAuthorizationRenewer authorizationRenewer;
    private boolean authorizationRenewed = false;

    /**
     * Default constructor, initializes the header map.
     */
    private Requesty() {
        headers = new HashMap<>();
    }

    /**
     * Private constructor which will handle the different URL's<br>
     * It defaults the method to GET
     * 
     * @param urlString
     *            - The URL as String to be loaded
     */
    private Requesty(@NonNull String urlString) {
        this();
        url = urlString;
    }

    /**
     * Private constructor which will handle the different URL's and it's appropiate methods.
     * 
     * @param urlString
     *            - The URL as String to be loaded
     * @param method
     *            - The HTTP method
     */
    private Requesty(@NonNull String urlString, @NonNull String method) {
        this(urlString);
        this.method = method;
    }

    /**
     * By not specifying the METHOD, the http method will default to GET
     * 
     * @param url
     *            - the URL to call.
     * @return This {@link Requesty} object.
     */
    public static Requesty load(@NonNull String url) {
        return new Requesty(url);
    }

    /**
     * This method will support all defined methods and will do a request.
     * 
     * @param url
     *            - the URL to call.
     * @param method
     *            - the method to perform the request
     * @return This {@link Requesty} object.
     */
    public static Requesty load(@NonNull String url, @NonNull String method) {
        return new Requesty(url, method);
    }

    /**
     * Obtains the URL for the HTTP request, primarily to be used for monitoring and logging
     * 
     * @return <code>String</code> URL used for the HTTP request
     */
    String getUrl() {
        return url;
    }

    /**
     * Obtains the HTTP method used for this request
     * 
     * @return <code>String</code> HTTP method used
     */
    String getMethod() {
        return method;
    }

    /**
     * Obtains the body encoder for this request, primarily to be used for monitoring and logging
     * 
     * @return <code>IHttpBodyEncoder</code> HTTP body encoder this request uses for encoding the body
     */
    IHttpBodyEncoder getBodyEncoder() {
        return bodyEncoder;
    }

    /**
     * Set the log level for this request
     * 
     * @param logLevel
     *            - Which log level to use
     */
    public Requesty setLogLevel(@NonNull RequestyLog.Level logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * An optional feature to set the instance to follow the redirects given by the API.<br>
     * Default this value will be set to false, on this way you can choose to only handle the redirection by yourself.
     * 
     * @param followRedirects
     *            - a boolean to indicate if the redirection should be followed specifically.
     */
    public Requesty setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    /**
     * The extra headers to use for this request.<br>
     * The Connection, Content-Type and Accept-Language headers are set separately for every request.
     * 
     * @param headers
     *            - Map containing all header string key value pairs to overwrite any current headers
     */
    public Requesty setHeaders(@NonNull Map<String, String> headers) {
        // This replaces the whole map, so headers added earlier with setHeader are dropped.
        // Headers are applied last, so they override Connection, Content-Type, Accept-Language and
        // Authorization headers of the same name.
        this.headers = headers;
        return this;
    }

    /**
     * The headers to use for this request, set one header at a time as an extra. This will overwrite any existing header name if this was already set.
     * 
     * @param headerName
     *            - Name of the header to add
     * @param value
     *            - Value of the header to add
     */
    public Requesty setHeader(@NonNull String headerName, @NonNull String value) {
        headers.put(headerName, value);
        return this;
    }

    public Requesty setHttpAuthorization(@NonNull IHttpAuthorization httpAuthorization) {
        this.httpAuthorization = httpAuthorization;
        return this;
    }

    public Requesty setAuthorizationRenewer(@NonNull IAuthorizationRenewer authorizationRenewer) {
        this.authorizationRenewer = authorizationRenewer;
        return this;
    }

    /**
     * A helper method to set the body encoder. <br>
     * Once you get your preferred encoder, you can add this encoder to your call.
     * 
     * @param bodyEncoder
     *            - the encoder that will be used to encode the body of your request.
     */
    public Requesty setBody(@NonNull IHttpBodyEncoder bodyEncoder) {
        this.bodyEncoder = bodyEncoder;
        return this;
    }

    /******************************************************************************************************************************************
     * Request actions methods
     ******************************************************************************************************************************************/

    /**
     * Sets the Callback, after setting, the request will be executed
     * 
     * @param callback
     *            - the callback which will be notified when the request completes.
     */
    public void setCallback(@NonNull RequestyCallback callback) {
        this.callback = callback;
        // Setting the callback starts the request, so every other setter must be called before
        // this one.
        call();
    }

    /**
     * Utility method to simplify debugging of the design of these requests.<br>
     * Every request can be captured in a curl command, so it can be easily replicated on the CLI.<br>
     * This also can be a great helper for all the developers.
     * 
     * @return The cURL command <code>String</code> which you can use as defined. Probably better to log it using the {@link RequestyLog}
     */
    String buildCurlCommand() {
        // The header order mirrors execute(), so the command reproduces the same overrides.
        String string = String.format(Locale.US, "curl -X %s %s --connect-timeout %d -H 'Connection: %s'", getMethod(), getUrl(), CONNECTION_TIMEOUT,
                CONNECTION_HEADER);

        if (followRedirects) {
            string = String.format(Locale.US, "%s -L", string);
        }

        if (getBodyEncoder() != null && getBodyEncoder().getContentType() != null) {
            string = String.format(Locale.US, "%s -H 'Content-Type: %s'", string, getBodyEncoder().getContentType());
        }

        string = String.format(Locale.US, "%s -H 'Accept-Language: %s'", string, Locale.getDefault().getLanguage());

        if (httpAuthorization != null) {
            // The encoded Authorization value is written into the command text, and through it
            // into the CURLY log.
            string = String.format(Locale.US, "%s -H '%s: %s'", string, IHttpAuthorization.HEADER_NAME, httpAuthorization.encodeAuthorization());
        }

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                string = String.format(Locale.US, "%s -H '%s: %s'", string, entry.getKey(), entry.getValue());
            }
        }

        if (bodyEncoder != null) {
            string = String.format(Locale.US, "%s -d '%s'", string, bodyEncoder.encodeBody());
        }

        return string;
    }

    /**
     * Both branches return the same connection object. The protocol only changes the declared
     * cast.
     */
    private HttpURLConnection openConnection() throws IOException {
        URL urlObject = new URL(url);
        if (urlObject.getProtocol().equals("https")) {
            return (HttpsURLConnection) urlObject.openConnection();
        } else {
            return (HttpURLConnection) urlObject.openConnection();
        }
    }

    private static boolean isSameOrigin(URL first, URL second) {
        int firstPort = first.getPort() == -1 ? first.getDefaultPort() : first.getPort();
        int secondPort = second.getPort() == -1 ? second.getDefaultPort() : second.getPort();
        return first.getProtocol().equalsIgnoreCase(second.getProtocol()) && first.getHost().equalsIgnoreCase(second.getHost())
                && firstPort == secondPort;
    }

    /**
     * This drops both the authorization object and any Authorization header in any letter case,
     * for the rest of this instance's use. A new map is built, so a map passed to setHeaders is
     * not modified. Entries with a null key are kept.
     */
    private void removeAuthorization() {
        httpAuthorization = null;
        if (headers != null) {
            Map<String, String> remaining = new HashMap<>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() == null || !entry.getKey().equalsIgnoreCase(IHttpAuthorization.HEADER_NAME)) {
                    remaining.put(entry.getKey(), entry.getValue());
                }
            }
            headers = remaining;
        }
    }

    private boolean isRecoverableException(Exception e) {
        // ConnectException is a SocketException and is retried. SocketTimeoutException is not, so
        // a connect timeout ends the request without a retry.
        return UnknownHostException.class.isInstance(e) || SocketException.class.isInstance(e);
    }
    
    private void waitForRetry() {
        // This blocks the calling thread, which for call() is the AsyncTask worker.
        SystemClock.sleep(retryTimeout);
        // The wait is capped at 30000 ms. For example, 16000 doubles to 32000 and is clamped, but
        // the loop stops before that wait would be used.
        retryTimeout *= RETRY_BACKOFF_FACTOR;
        if (retryTimeout > MAX_RETRY_TIMEOUT) {
            retryTimeout = MAX_RETRY_TIMEOUT;
        }
    }
    
    Responsy execute() {
        // One response object is shared by all attempts. A later attempt overwrites the code,
        // headers and body.
        Responsy response = new Responsy(this);
        
        boolean retryRequest = true;
        while (retryRequest && attempt <= MAX_RETRIES) {
            // This is cleared at the start of every attempt, so only a recoverable failure loops
            // again.
            retryRequest = false;
            HttpURLConnection connection = null;
            
            try {
                // The attempt is counted before connecting, so failed connections use up the
                // budget too.
                attempt++;
    
                connection = openConnection();
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
                connection.setRequestProperty("Connection", CONNECTION_HEADER);
    
                if (bodyEncoder != null && bodyEncoder.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", bodyEncoder.getContentType());
                }
                connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
                connection.setRequestMethod(method);
                connection.setInstanceFollowRedirects(followRedirects);
    
                if (httpAuthorization != null) {
                    connection.setRequestProperty(IHttpAuthorization.HEADER_NAME, httpAuthorization.encodeAuthorization());
                }
    
                // These are applied after the built-in headers, so a custom header with the same
                // name replaces them.
                if (headers != null && !headers.isEmpty()) {
                    for (Map.Entry<String, String> httpHeader : headers.entrySet()) {
                        connection.setRequestProperty(httpHeader.getKey(), httpHeader.getValue());
                    }
                }
    
                if (bodyEncoder != null) {
                    String payloadString = bodyEncoder.encodeBody();
                    if (payloadString != null) {
                        // The string is encoded with the platform default charset. The fixed
                        // length is the byte count, not the character count; for example, "é" is 2
                        // bytes in UTF-8.
                        byte[] payload = payloadString.getBytes();
                        // A null or empty payload sends no body and leaves output disabled.
                        if (payload.length > 0) {
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);
                            connection.setFixedLengthStreamingMode(payload.length);
                            connection.getOutputStream().write(payload);
                        }
                    }
                }
                
                try {
                    // The code and headers are read first, so they are kept even when
                    // getInputStream throws below.
                    response.setResponseCode(connection.getResponseCode());
                    response.setHeaders(connection.getHeaderFields());
    
                    // HttpURLConnection throws here for status codes of 400 and up, which leads to
                    // the catch that reads the error stream.
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream != null) {
                        response.parseInputStream(inputStream);
                    }
                }
                catch (IOException e) {
                    if (isRecoverableException(e)) {
                        retryRequest = true;
                        waitForRetry();
                        // The finally block still runs on continue, so this connection is
                        // disconnected after the wait.
                        continue;
                    }
                    
                    // A 4xx or 5xx body arrives here. It is kept with the error so callers and the
                    // logs can read it.
                    InputStream inputStream = connection.getErrorStream();
                    if (inputStream != null) {
                        response.parseInputStream(inputStream);
                    }
                    
                    // The error body, if any, is kept in the response alongside the error
                    response.setError(e);
                }
            }
            catch (IOException e) {
                if (isRecoverableException(e)) {
                    retryRequest = true;
                    waitForRetry();
                    continue;
                }
                
                // This failure is not recoverable, so the loop ends because retryRequest stayed
                // false.
                response.setError(e);
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        
        // This is reached only when the last allowed attempt failed recoverably, and no other
        // error was set on that path.
        if (retryRequest && attempt > MAX_RETRIES) {
            response.setError(new Exception("Network request failed after maximum retries"));
        }
        
        return response;
    }
    
    private final InternalCallback internalCallback = new InternalCallback() {
        @Override
        public void onStart() {
            RequestyLog.start(logLevel, Requesty.this);
        }

        @Override
        public void onComplete(Responsy response) {
            RequestyLog.end(logLevel, response);
            // A response carrying an error is reported as an error, anything else as a success
            if (response.getError() != null) {
                // Because of the error-stream handling, a 4xx or 5xx response reaches onError, not
                // onSuccess.
                callback.onError(response.getError());
            } else {
                callback.onSuccess(response);
            }
        }
    };

    /**
     * Entry point for the asynchronous request.<br>
     * Resets the retry state and executes the request on the <code>AsyncTask</code> thread pool, so the UI is not blocked.<br>
     * Redirects and authorization renewals are handled once the request has finished.
     */
    private void call() {
        // These are reset on every run, including redirect hops and renewals, so each run gets 5
        // attempts and its first wait is 1000 ms.
        retryTimeout = DEFAULT_RETRY_TIMEOUT;
        attempt = DEFAULT_ATTEMPTS;
        
        RequestyAsyncTask requestAsyncTask = new RequestyAsyncTask() {
            @Override
            protected void onPreExecute() {
                internalCallback.onStart();
            }

            @Override
            protected void onPostExecute(Responsy response) {
                // This is checked before the 401 branch, so a redirect response never triggers a
                // renewal.
                if ((followRedirects && (response.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                        response.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
                        response.getResponseCode() == 307))) {
                    // Follow the redirect to the location given in the response headers.
                    String location = null;

                    // Missing headers or a missing Location end the redirect, and the 3xx response
                    // is delivered as it is.
                    boolean followRedirect = true;
                    if (response.getHeaders() != null && !response.getHeaders().isEmpty()) {
                        List<String> locations = response.getHeaders().get("Location");
                        if (locations != null && !locations.isEmpty()) {
                            location = locations.get(0);
                        } else {
                            followRedirect = false;
                        }
                    } else {
                        followRedirect = false;
                    }

                    // Only redirect when a location was found, never from https to another protocol, and without credentials to another origin
                    if (followRedirect) {
                        try {
                            URL current = new URL(url);
                            // A relative location is resolved against the current URL.
                            URL target = new URL(current, location);
                            location = target.toString();
                            // An https request is never redirected to another protocol; the 3xx
                            // response is delivered instead. A redirect to another origin goes
                            // ahead, but without credentials.
                            if ("https".equalsIgnoreCase(current.getProtocol()) && !"https".equalsIgnoreCase(target.getProtocol())) {
                                followRedirect = false;
                            } else if (!isSameOrigin(current, target)) {
                                removeAuthorization();
                            }
                        } catch (MalformedURLException e) {
                            // The request itself reports an unusable location
                        }
                    }

                    if (followRedirect) {
                        RequestyLog.redirect(logLevel, location);
                        // The new URL replaces the old one on this instance, so the next hop is
                        // compared against this target.
                        url = location;
                        call();
                    } else {
                        internalCallback.onComplete(response);
                    }
                } else if (authorizationRenewer != null && !authorizationRenewed && response.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    authorizationRenewed = true;
                    // execute() asks httpAuthorization for a value on every attempt, so a renewal
                    // takes effect only through that object or the headers.
                    RequestyLog.authRenewStart(logLevel);

                    authorizationRenewer.renewAuthorization(new SimpleCallback() {
                        @Override
                        public void onSuccess() {
                            RequestyLog.authRenewEnd(logLevel, true);
                            call();
                        }

                        @Override
                        public void onError() {
                            RequestyLog.authRenewEnd(logLevel, false);
                            // If renewal fails, the original 401 response is passed on, and its
                            // error makes it reach onError.
                            internalCallback.onComplete(response);
                        }
                    });
                } else {
                    internalCallback.onComplete(response);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing on AsyncTask's
        // serial default executor.
        requestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }
}
