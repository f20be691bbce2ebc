/*
 * Runs a MockWebServer on loopback, started in the static initializer, which also sets the system
 * property alteno.base_url to its /api/ URL. Its dispatcher records each request in sent, then
 * answers through forward if that is set, else from answers keyed by the last path segment, else
 * with a 404. Tests call reset in setUp, register answers and act. They then pump the Robolectric
 * main looper with until or idle, and read back fields, rows or the snackbar text.
 */
package com.alteno;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API as the tests play it: one loopback server for the whole run (AlteNoApis reads its base URL
 * once), answering each endpoint as the test says and keeping what the app sent.
 */
public class Api {

    /**
     * The server thread reads these while the test thread writes them, hence the concurrent
     * collections.
     */
    public static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lets fields iterate while the server thread is still adding requests.
     */
    public static final List<RecordedRequest> sent = new CopyOnWriteArrayList<>();
    /**
     * When set, this dispatcher wins over answers.
     */
    public static Dispatcher forward;
    private static final MockWebServer server = new MockWebServer();

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Requests are recorded before an answer is chosen, so forwarded and unanswered
                // requests still show in fields.
                sent.add(request);
                if (forward != null) {
                    return forward.dispatch(request);
                }
                MockResponse answer = answers.get(endpoint(request));
                // An endpoint with no registered answer gets a 404 whose JSON body holds a message
                // field.
                return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("{\"message\":\"no answer\"}");
            }
        });
        try {
            // Port 0 lets the system pick a free port.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so a start failure makes the
            // class fail to load.
            throw new IllegalStateException(e);
        }
        // Set in the static block, so the property exists once Api is loaded, which each setUp
        // causes through reset.
        System.setProperty("alteno.base_url", server.url("/api/").toString());
    }

    public static String url(String path) {
        // Builds a full URL for a path relative to the server root, not to /api/.
        return server.url("/" + path).toString();
    }

    /** Forgets the answers and requests of the test before. */
    public static void reset() {
        answers.clear();
        sent.clear();
        // Clearing forward also brings back answering from answers.
        forward = null;
    }

    public static void answer(String endpoint, int code, String body) {
        answers.put(endpoint, new MockResponse().setResponseCode(code).setBody(body));
    }

    /** Hands every request on to the server at origin (the API stand-in) and answers with its answer. */
    public static void forwardTo(final String origin) {
        forward = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is cloned so the recorded request can still be read by fields. It is
                // posted again with the same Content-Type to origin plus the same path.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(origin + request.getPath())
                        .post(RequestBody.create(MediaType.parse(request.getHeader("Content-Type")),
                                request.getBody().clone().readByteArray())).build()).execute()) {
                    // Only the status code and body are carried back; headers are dropped.
                    return new MockResponse().setResponseCode(response.code()).setBody(response.body().string());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    static String endpoint(RecordedRequest request) {
        // For example, /api/get_post.php gives get_post.php.
        return request.getPath().substring(request.getPath().lastIndexOf('/') + 1);
    }

    /** The fields of the last request to the endpoint, form or multipart (a file part gives its filename). */
    public static Map<String, String> fields(String endpoint) {
        RecordedRequest request = null;
        // The loop runs through every request, so the last match wins.
        for (RecordedRequest r : sent) {
            if (endpoint(r).equals(endpoint)) {
                request = r;
            }
        }
        if (request == null) {
            return null;
        }
        Map<String, String> fields = new ConcurrentHashMap<>();
        // Clones the body so the recorded buffer stays readable for later calls.
        String body = request.getBody().clone().readUtf8();
        String type = request.getHeader("Content-Type");
        if (type.startsWith("multipart")) {
            // The 9 skips the text boundary=, and parts are separated by two dashes plus the
            // boundary. For example, boundary=abc splits on --abc.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int name = part.indexOf("name=\"");
                // The preamble and the closing part have no name and are skipped.
                if (name < 0) {
                    continue;
                }
                // The 6 skips name=" to reach the field name.
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                int file = part.indexOf("filename=\"");
                // A file part reports its filename. Any other part reports the text between the
                // blank line after its headers and its trailing CRLF, hence the 4 and the 2.
                fields.put(key, file >= 0 ? part.substring(file + 10, part.indexOf('"', file + 10))
                        : part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2));
            }
        } else {
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any further = inside the value, and a pair without = gets
                // an empty value.
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
            }
        }
        return fields;
    }

    /** What the list's rows show: "answer|category" each. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A list with no adapter gives an empty result.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a holder of its own, so rows outside the visible area
            // are read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.answers)).getText() + "|"
                    + ((TextView) holder.itemView.findViewById(R.id.category_name)).getText());
        }
        return rows;
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        // Idles first, so a snackbar queued on the main looper is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, as the device would while answers come in. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the server thread and background tasks move on between checks.
            Thread.sleep(10);
        }
        // A last idle runs whatever the final check left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
