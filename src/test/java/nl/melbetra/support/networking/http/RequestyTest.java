/*
 * Robolectric tests that run Requesty against a JDK HttpServer, which each test starts on a free
 * local port and stops afterwards. Handlers added by respond record the serving thread and the
 * Authorization header, then echo the method, body and X-Test header back. Each request reports
 * through a Result callback, and Result.await idles the main looper until a callback has fired.
 * The tests cover threads and body parsing, error and curl logging, retry timing, redirect rules
 * across http and https, and renewal of the authorization after a 401.
 */
package nl.melbetra.support.networking.http;

import static nl.velrotia.mijnnieuws.AppRunner.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import nl.melbetra.support.networking.http.authentication.BearerAuthentication;
import nl.melbetra.support.networking.http.authentication.IHttpAuthorization;
import nl.melbetra.support.networking.http.body.IHttpBodyEncoder;
import nl.melbetra.support.networking.http.callbacks.RequestyCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * L1: Requesty against a local server, and the rules for errors, retries, redirects and renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestyTest {

    private HttpServer server;
    private String base;
    /**
     * The server's handler threads write these and the test thread reads them, hence volatile.
     */
    private volatile String handlerThread;
    private volatile String lastAuthorization;
    private volatile String securePath;
    /**
     * Read by the authorization lambda on each request; the /protected handler accepts only
     * "fresh".
     */
    private String token = "stale";

    /**
     * Encoder for a fixed text body, which /echo sends back in place of $body.
     */
    private static final IHttpBodyEncoder TEXT = new IHttpBodyEncoder() {
        @Override
        public String getContentType() {
            return "text/plain";
        }

        @Override
        public String encodeBody() {
            return "inhoud";
        }
    };

    /**
     * What a request reported, and on which thread.
     */
    static class Result implements RequestyCallback {
        /**
         * Set by whichever callback fires; thread doubles as the sign that the request has
         * finished.
         */
        Responsy response;
        Exception error;
        Thread thread;

        @Override
        public void onSuccess(Responsy response) {
            this.response = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Exception exception) {
            error = exception;
            thread = Thread.currentThread();
        }

        /**
         * Idles until either callback has set thread, since thread is the only completion signal.
         */
        Result await() {
            idleUntil(() -> thread != null);
            return this;
        }
    }

    /**
     * Adds a handler at path that answers with code and body; headers are extra response headers
     * given as name, value pairs.
     */
    private void respond(String path, int code, String body, String... headers) {
        server.createContext(path, exchange -> {
            handlerThread = Thread.currentThread().getName();
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Fills the canned body from the request: $method, $body (the request body as UTF-8)
            // and $header (the X-Test header, or "null" when it is absent, through
            // String.valueOf).
            String answer = body.replace("$method", exchange.getRequestMethod())
                    .replace("$body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .replace("$header", String.valueOf(exchange.getRequestHeaders().getFirst("X-Test")));
            // Names and values alternate, so headers must come in pairs; $port in a value becomes
            // the server's own port, so a Location can point back at this server.
            for (int i = 0; i < headers.length; i += 2) {
                exchange.getResponseHeaders().add(headers[i], headers[i + 1].replace("$port", "" + server.getAddress().getPort()));
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // For the JDK server a length of -1 means no body, so an empty answer sends none; 0
            // would mean a chunked body of any length.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the address actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        respond("/echo", 200, "{\"method\":\"$method\",\"body\":\"$body\",\"header\":\"$header\"}");
        respond("/list", 200, "[1,2,3]");
        respond("/xml", 200, "<rss><channel><item>één</item></channel></rss>");
        respond("/broken", 503, "kapot");
        // /moved gives an absolute Location back to /echo, and /relative gives a 307 with a
        // relative one.
        respond("/moved", 302, "", "Location", "http://localhost:$port/echo");
        respond("/relative", 307, "", "Location", "/echo");
        server.createContext("/protected", exchange -> {
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Answers 200 only when the header is exactly "Bearer fresh" and 401 otherwise, with
            // the 2-byte body "ok" in both cases.
            int code = "Bearer fresh".equals(lastAuthorization) ? 200 : 401;
            exchange.sendResponseHeaders(code, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // Clears captured logs, so log assertions see only this test's output.
        ShadowLog.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestRunsOffTheMainThreadAndReportsTheResponse() throws Exception {
        Result result = new Result();
        // One POST to /echo carries a custom header, bearer authorization, a text body and basic
        // logging at once.
        Requesty.load(base + "/echo", "POST")
                .setHeader("X-Test", "hallo")
                .setHttpAuthorization(new BearerAuthentication("abc"))
                .setBody(TEXT)
                .setLogLevel(RequestyLog.Level.BASIC)
                .setCallback(result);
        result.await();

        // The callback runs on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), result.thread);
        assertNotSame(Looper.getMainLooper().getThread().getName(), handlerThread);
        assertNull(result.error);
        assertEquals(200, result.response.getResponseCode());
        assertEquals("POST", result.response.asJsonObject().getString("method"));
        assertEquals("inhoud", result.response.asJsonObject().getString("body"));
        assertEquals("hallo", result.response.asJsonObject().getString("header"));
        assertEquals("Bearer abc", lastAuthorization);
        assertTrue(result.response.getHeaders().containsKey("Content-length"));

        Result list = new Result();
        Requesty.load(base + "/list").setCallback(list);
        // The same response class parses a JSON array, here [1,2,3] of length 3.
        assertEquals(3, list.await().response.asJsonArray().length());
        Result xml = new Result();
        Requesty.load(base + "/xml").setCallback(xml);
        // The XML is parsed from the body's bytes, so the non-ASCII text "één" has to survive its
        // UTF-8 encoding.
        assertEquals("één", xml.await().response.asDocument().getElementsByTagName("item").item(0).getTextContent());
    }

    @Test
    public void serverErrorReachesOnErrorWithItsBodyKept() {
        Result result = new Result();
        Requesty.load(base + "/broken").setLogLevel(RequestyLog.Level.ADVANCED).setCallback(result);
        result.await();
        // A 503 arrives in onError as an IOException rather than as a response, yet at ADVANCED
        // level the log still holds the code and the body "kapot".
        assertTrue(result.error instanceof IOException);
        assertTrue(ShadowLog.getLogsForTag("Requesty").stream().anyMatch(log -> log.msg.contains("(503)") && log.msg.contains("Response payload: kapot")));
    }

    @Test
    public void curlyLogsTheCurlCommand() {
        Result result = new Result();
        Requesty.load(base + "/echo", "GET").setHeader("X-Test", "ja").setLogLevel(RequestyLog.Level.CURLY).setCallback(result);
        result.await();
        // The logged curl command must start with the method, the URL, a 10000 ms connect timeout
        // and the Connection and Accept-Language headers; the custom header appears as another -H.
        String expected = "curl -X GET " + base + "/echo --connect-timeout 10000 -H 'Connection: close' -H 'Accept-Language: ";
        assertTrue(ShadowLog.getLogsForTag("Requesty").stream().anyMatch(log -> log.msg.contains(expected) && log.msg.contains("-H 'X-Test: ja'")));
    }

    @Test
    public void recoverableFailureIsRetriedFiveTimesAtMost() throws Exception {
        int port;
        // Opening and then closing a ServerSocket yields a port with no listener, so every
        // connection attempt is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        long start = SystemClock.uptimeMillis();
        Result result = new Result();
        Requesty.load("http://localhost:" + port + "/").setCallback(result);
        result.await();
        assertEquals("Network request failed after maximum retries", result.error.getMessage());
        // A wait follows each refused attempt, doubling from one second: five attempts.
        assertEquals(1000 + 2000 + 4000 + 8000 + 16000, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void redirectsAreFollowedOnlyWhenAsked() {
        Result notFollowed = new Result();
        Requesty.load(base + "/moved").setCallback(notFollowed);
        // Without setFollowRedirects, the 302 itself is the response.
        assertEquals(302, notFollowed.await().response.getResponseCode());

        Result followed = new Result();
        Requesty.load(base + "/moved").setFollowRedirects(true).setHttpAuthorization(new BearerAuthentication("abc")).setCallback(followed);
        assertEquals(200, followed.await().response.getResponseCode());
        // The redirect stays on the same origin, so the Authorization header is sent again to
        // /echo.
        assertEquals("Bearer abc", lastAuthorization);

        // The connection does not follow a 307 with a body itself; a relative location is resolved.
        Result relative = new Result();
        Requesty.load(base + "/relative", "POST").setBody(TEXT).setFollowRedirects(true).setCallback(relative);
        // The POST with a body passes through the 307 and ends at /echo with 200.
        assertEquals(200, relative.await().response.getResponseCode());
    }

    @Test
    public void httpsIsNeverRedirectedToHttpAndCredentialsStayWithTheirOrigin() throws Exception {
        // The JDK keytool makes a fresh self-signed key for localhost in a temporary PKCS12 store,
        // which is loaded and then deleted.
        File store = new File(System.getProperty("java.io.tmpdir"), "requesty-test-" + System.nanoTime() + ".p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "site", "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "geheim", "-validity", "2").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "geheim".toCharArray());
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "geheim".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so the client trusts the self-signed
        // certificate.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            securePath = exchange.getRequestURI().getPath();
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.getResponseHeaders().add("Location", base + "/echo");
            // /down answers 302 with a Location at the plain http /echo; every other path answers
            // 200 with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/down") ? 302 : 200, -1);
            exchange.close();
        });
        https.start();
        String secure = "https://localhost:" + https.getAddress().getPort();
        // The plain http /up redirects with a 307 to the https server's /secure.
        respond("/up", 307, "", "Location", secure + "/secure");
        SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The JVM-wide default socket factory is swapped for one that trusts the test certificate
        // and is restored in finally.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Result refused = new Result();
            Requesty.load(secure + "/down").setFollowRedirects(true).setCallback(refused);
            // The https to http redirect is not followed: the 302 comes back, and handlerThread
            // stays null because the http server was never reached.
            assertEquals(302, refused.await().response.getResponseCode());
            assertNull(handlerThread);

            // http to https is another origin: followed, without the Authorization header.
            Result followed = new Result();
            // The token is set both through setHttpAuthorization and as a lowercase header, and
            // neither may reach the https server.
            Requesty.load(base + "/up").setFollowRedirects(true).setHttpAuthorization(new BearerAuthentication("abc"))
                    .setHeader("authorization", "Bearer abc").setCallback(followed);
            assertEquals(200, followed.await().response.getResponseCode());
            assertEquals("/secure", securePath);
            assertNull(lastAuthorization);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
            https.stop(0);
        }
    }

    @Test
    public void unauthorizedRenewsAndRepeatsOrPassesThe401On() {
        // The header is built from token at call time, so a renewal that changes token changes the
        // next request.
        IHttpAuthorization authorization = () -> "Bearer " + token;
        Result renewed = new Result();
        Requesty.load(base + "/protected").setHttpAuthorization(authorization)
                .setAuthorizationRenewer(callback -> {
                    token = "fresh";
                    callback.onSuccess();
                }).setCallback(renewed);
        // The first try gets a 401 with "stale"; the renewer sets "fresh" and the request is
        // repeated, ending in 200 with body "ok".
        assertEquals("ok", renewed.await().response.asString());

        token = "stale";
        Result failed = new Result();
        Requesty.load(base + "/protected").setHttpAuthorization(authorization)
                .setAuthorizationRenewer(callback -> callback.onError()).setCallback(failed);
        failed.await();
        // A renewer that reports an error ends the request with an error whose message names 401.
        assertTrue(failed.error.getMessage().contains("401"));

        // A renewal that the server still refuses is not repeated: the 401 is passed on.
        int[] renewals = {0};
        Result refused = new Result();
        Requesty.load(base + "/protected").setHttpAuthorization(authorization)
                .setAuthorizationRenewer(callback -> {
                    renewals[0]++;
                    callback.onSuccess();
                }).setCallback(refused);
        assertTrue(refused.await().error.getMessage().contains("401"));
        // The renewer leaves token at "stale", so the repeat fails again; the count of 1 shows
        // there was no second renewal.
        assertEquals(1, renewals[0]);
    }
}
