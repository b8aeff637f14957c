package nl.melbetra.support.networking.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The result of one {@link Requesty} run: response code, headers, the body and the error, if any.
 * The body is kept as bytes and can be read as a string, JSON or an XML document.
 */
public class Responsy {

    private final Requesty originalRequesty;
    private int responseCode;
    private Map<String, List<String>> headers;
    private byte[] body;
    private Exception error;

    Responsy(Requesty originalRequesty) {
        this.originalRequesty = originalRequesty;
    }

    public Requesty getOriginalRequesty() {
        return originalRequesty;
    }

    public int getResponseCode() {
        return responseCode;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public Exception getError() {
        return error;
    }

    void setError(Exception error) {
        this.error = error;
    }

    /**
     * Reads the stream to its end and closes it. A later call replaces the body.
     */
    void parseInputStream(InputStream inputStream) throws IOException {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            body = out.toByteArray();
        }
    }

    /**
     * The body as UTF-8 text, or null when there was none.
     */
    public String asString() {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public JSONObject asJsonObject() throws JSONException {
        return new JSONObject(asString());
    }

    public JSONArray asJsonArray() throws JSONException {
        return new JSONArray(asString());
    }

    public Document asDocument() throws ParserConfigurationException, IOException, SAXException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body == null ? new byte[0] : body));
    }
}
