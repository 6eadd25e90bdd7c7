package ru.welrarix.fogsofttimemanagement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

/**
 * A small Redmine for the tests on 127.0.0.1: it answers the app's four REST calls, refuses wrong
 * credentials with 401 and a time entry for an unknown issue with 422, and keeps the last POST body.
 */
class FakeRedmine implements AutoCloseable {
    static final String ISSUES = "{\"issues\":["
            + "{\"id\":1,\"subject\":\"Fix login page\",\"project\":{\"name\":\"Demo\"}},"
            + "{\"id\":2,\"subject\":\"Write release notes\",\"project\":{\"name\":\"Demo\"}},"
            + "{\"id\":3,\"subject\":\"Speed up search\",\"project\":{\"name\":\"Demo\"}}]}";
    static final String ACTIVITIES = "{\"time_entry_activities\":["
            + "{\"id\":8,\"name\":\"Design\",\"is_default\":false},"
            + "{\"id\":9,\"name\":\"Development\",\"is_default\":true}]}";

    private final HttpServer server;
    volatile String lastPostBody;

    FakeRedmine() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String credentials = "Basic " + Base64.getEncoder().encodeToString("admin:adminadmin".getBytes());
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String answer;
            if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                // Redmine's own 401 has no body, which Java's HttpURLConnection (unlike Android's)
                // hands to Volley as no stream at all; with a body both see the status.
                status = 401;
                answer = "{\"errors\":[\"Unauthorized\"]}";
            } else if (path.equals("/time_entries.json")) {
                lastPostBody = body;
                boolean known = body.matches(".*\"issue_id\":[123],.*");
                status = known ? 201 : 422;
                answer = known ? "{\"time_entry\":{\"id\":1}}" : "{\"errors\":[\"Issue is invalid\"]}";
            } else if (path.equals("/issues.json")) {
                answer = ISSUES;
            } else if (path.equals("/enumerations/time_entry_activities.json")) {
                answer = ACTIVITIES;
            } else {
                status = 404;
                answer = "";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void pointAppAtIt(Context context, String password) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("prefManagementUrl", url())
                .putString("prefLogin", "admin")
                .putString("prefPassword", password)
                .commit();
    }

    /** Runs the main looper, where Volley and Rx deliver their results, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int tries = 0; !condition.call(); tries++) {
            assertTrue("timed out", tries < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets the app's timers, which read the wall clock, run for that long in real time. */
    static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
