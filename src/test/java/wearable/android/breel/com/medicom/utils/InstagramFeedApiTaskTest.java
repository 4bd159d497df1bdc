/*
 * Tests InstagramFeedApiTask against a local HTTP server: /feed serves a two-entry JSON feed and
 * /broken serves HTML. fetch records the listener callbacks in order and waits up to ten seconds
 * for the background work. It then idles the main looper so callbacks posted there run before the
 * list is read. The tests expect start, one onComplete for each entry's low_resolution url, then
 * success; a body that is not JSON gives only start and success.
 */
package wearable.android.breel.com.medicom.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wearable.android.breel.com.medicom.listeners.InstagramAuthenticationListener;

@RunWith(RobolectricTestRunner.class)
public class InstagramFeedApiTaskTest {

    HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which fetch reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The first url escapes its slashes as \/, which JSON decoding turns back into /, so both
        // entries must come out as plain URLs.
        serve("/feed", "{\"data\":["
                + "{\"images\":{\"low_resolution\":{\"url\":\"http:\\/\\/img.test\\/1.jpg\"}}},"
                + "{\"images\":{\"low_resolution\":{\"url\":\"http://img.test/2.jpg\"}}}]}");
        serve("/broken", "<html>not json</html>");
        server.start();
    }

    void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The declared length is the byte count, so the client reads exactly this body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stop() {
        server.stop(0);
    }

    List<String> fetch(String path) throws Exception {
        // Synchronized because the callbacks may arrive on the worker thread as well as the main
        // thread.
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        InstagramFeedApiTask task = new InstagramFeedApiTask(new InstagramAuthenticationListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onComplete(String url) {
                calls.add(url);
            }

            public void onSuccess() {
                calls.add("success");
            }
        });
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Waits for the background part; if it takes longer than ten seconds, a TimeoutException
        // fails the test.
        task.get(10, TimeUnit.SECONDS);
        // Callbacks posted to the main looper run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void reportsEachLowResolutionUrlThenSuccess() throws Exception {
        assertEquals(Arrays.asList("start", "http://img.test/1.jpg", "http://img.test/2.jpg", "success"), fetch("/feed"));
    }

    @Test
    public void bodyThatIsNotJsonReportsNothingButSuccess() throws Exception {
        assertEquals(Arrays.asList("start", "success"), fetch("/broken"));
    }
}
