/*
 * Checks the shared handling of DataLoader.loadJsonDataPostWithProgress against a local HttpServer
 * whose status and body each test sets just before loading. The handler records the request
 * headers. load() clears result, starts the request, then waits until a callback writes result or
 * an alert dialog appears. The callbacks turn each outcome into plain text, "ok", "error code
 * message" or "failure text", so assertions compare strings. envelope() builds the JSON shape the
 * loader parses.
 */
package sy.tatweer.dse.network;

import android.app.Activity;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import sy.tatweer.dse.AppTest;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.models.ServerResponse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DataLoader's shared rules, against a tiny server that answers what each test needs. */
public class DataLoaderTest extends AppTest {

    private HttpServer odd;
    /**
     * These fields are volatile because the server thread reads status and body and writes headers
     * while the test thread sets and reads them.
     */
    private volatile int status;
    private volatile String body;
    private volatile Headers headers;
    private Activity activity;
    private String result;

    @Before
    public void startOddServer() throws IOException {
        // Port 0 picks a free port; a backlog of 0 lets HttpServer use the system default.
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        odd.createContext("/", ex -> {
            headers = ex.getRequestHeaders();
            // The length sent is the UTF-8 byte count, not the character count, so non-ASCII
            // bodies are not cut short.
            byte[] bytes = body.getBytes(UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        odd.start();
        // A bare Activity gives the loader a context for its strings and dialogs without any app
        // screen.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopOddServer() {
        odd.stop(0);
    }

    /** Loads from the tiny server answering the status and body; the callback it got, as text. */
    private String load(int status, String body) {
        return load(status, body, "http://127.0.0.1:" + odd.getAddress().getPort() + "/x");
    }

    private String load(int status, String body, String url) {
        this.status = status;
        this.body = body;
        result = null;
        DataLoader.loadJsonDataPostWithProgress(activity, url, new DataLoader.OnJsonDataLoadedListener() {
            public void onJsonDataLoadedSuccessfully(ServerResponse response) {
                result = "ok " + response.getMessage();
            }

            public void onJsonDataLoadedWithError(int code, String message) {
                result = "error " + code + " " + message;
            }

            public void onJsonDataLoadingFailure(int errorCode) {
                result = "failure " + activity.getString(errorCode);
            }
        }, null, new HashMap<>(), 1, "test");
        // A body that does not parse shows a dialog and calls no callback, so in that case result
        // stays null.
        waitFor(() -> result != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return result;
    }

    private static String envelope(boolean ok, String message, long time) {
        // The message goes in unquoted, so callers add the quotes: "''" for an empty message,
        // "'null'" for the word null. The code is 200 on success and -521 otherwise.
        return "{status: " + ok + ", message: " + message + ", code: " + (ok ? 200 : -521) + ", data: {}, time: " + time + "}";
    }

    @Test
    public void sendsTheHeadersAndStoresTheServerMinusDeviceTime() {
        new SharedPreferencesManager(activity).setLanguage("ar");
        // The server time is in seconds and one hour ahead. The stored difference is in
        // milliseconds, so about 3,600,000 is expected, with 5,000 ms of slack for the round trip.
        long serverTime = System.currentTimeMillis() / 1000 + 3600;
        assertEquals("ok ", load(200, envelope(true, "''", serverTime)));
        assertEquals("ar", headers.getFirst("lang"));
        assertEquals("ANDROID", headers.getFirst("app"));
        assertEquals("2", headers.getFirst("version"));
        long difference = new SharedPreferencesManager(activity).getTime_DIFFERENCES_SERVER_MOBILE();
        assertTrue(String.valueOf(difference), Math.abs(difference - 3600000) < 5000);
    }

    @Test
    public void onlyARealServerMessageIsToasted() {
        // The word null and the empty message both reach the callback but raise no toast; only a
        // real message such as "Saved." is toasted.
        assertEquals("ok null", load(200, envelope(true, "'null'", 0)));
        assertEquals("ok ", load(200, envelope(true, "''", 0)));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("ok Saved.", load(200, envelope(true, "'Saved.'", 0)));
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsAndFailuresReachTheirCallbacks() throws IOException {
        // A false status with HTTP 200 goes to the error callback with the envelope's code and
        // message. A time of 0 stored as a difference would give a large negative value, so the 0
        // read back means no difference was stored.
        assertEquals("error -521 Already there.", load(200, envelope(false, "'Already there.'", 0)));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, new SharedPreferencesManager(activity).getTime_DIFFERENCES_SERVER_MOBILE());
        String server = "failure " + activity.getString(R.string.error_server);
        String connection = "failure " + activity.getString(R.string.error_connection);
        // Statuses 500 and 404 map to error_server; 401 maps to error_connection.
        assertEquals(server, load(500, "oops"));
        assertEquals(server, load(404, "Not found"));
        assertEquals(connection, load(401, "Who?"));
        int closed;
        // Closing the socket frees the port with no listener, so a request to it fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals(connection, load(200, "", "http://127.0.0.1:" + closed + "/x"));
    }

    @Test
    public void aBodyThatDoesNotParseShowsTheParseDialog() {
        // The HTML body does not parse, so no callback fires and the parse dialog appears instead.
        assertNull(load(200, "<html>Maintenance</html>"));
        assertEquals(activity.getString(R.string.error_parse),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
