package api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's API server, which can't be had here. It answers the endpoints the app calls
 * (POST forms, multipart or url-encoded; an error is a non-2xx answer with {"message": ...}) and keeps
 * users, profiles, cards, posts, guesses, payments and contact messages in memory while it runs. It
 * stores uploaded pictures and serves them under files/. Categories, the about-us content and the
 * contact details come from api-data.properties. It listens on loopback only.
 *
 * Start: java stubs/api/ApiServer.java  (settings: -Dapi.port=8080 -Dapi.base=/api/
 * -Dapi.data=stubs/api/api-data.properties)
 */
public class ApiServer {

    private static final List<String> TYPES = Arrays.asList("what", "who", "where");
    private static final int GUESSES_PER_PAYMENT = 40;

    private final String base;
    private final Properties data = new Properties();
    private final Path files;
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Integer> chances = new HashMap<>();
    private final List<Map<String, String>> posts = new ArrayList<>();
    private final List<Map<String, String>> payments = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private HttpServer server;

    public ApiServer(String base, String dataFile) throws IOException {
        this.base = base;
        try (Reader in = Files.newBufferedReader(Paths.get(dataFile), UTF_8)) {
            data.load(in);
        }
        files = Files.createTempDirectory("api-files");
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer(System.getProperty("api.base", "/api/"),
                System.getProperty("api.data", "stubs/api/api-data.properties"));
        int port = api.start(Integer.getInteger("api.port", 8080));
        System.out.println("API stand-in at http://127.0.0.1:" + port + api.base);
    }

    /** Listens on the loopback port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(base, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(base.length());
        int code = 200;
        String type = "application/json";
        byte[] out;
        try {
            if (endpoint.startsWith("files/")) {
                Path file = files.resolve(Paths.get(endpoint.substring(6)).getFileName());
                if (!Files.exists(file)) {
                    throw new Refusal(404, "No such file");
                }
                out = Files.readAllBytes(file);
                type = "image/jpeg";
            } else {
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> uploads = new HashMap<>();
                readForm(exchange, form, uploads);
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + base;
                out = answer(endpoint, form, uploads, url).getBytes(UTF_8);
            }
        } catch (Refusal r) {
            code = r.code;
            out = object("message", r.getMessage()).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private String answer(String endpoint, Map<String, String> form, Map<String, byte[]> uploads, String url)
            throws IOException {
        String user = form.getOrDefault("user_id", "");
        switch (endpoint) {
            case "categories.php":
                StringBuilder categories = new StringBuilder("[");
                for (Map.Entry<Integer, String> category : categories().entrySet()) {
                    categories.append(categories.length() > 1 ? "," : "")
                            .append(object("id", String.valueOf(category.getKey()), "name", category.getValue()));
                }
                return categories.append("]").toString();
            case "post.php":
                return post(user, form, uploads, url);
            case "get_post.php":
                return grouped(null);
            case "view_profile.php":
                return "{\"post\":" + grouped(user) + "}";
            case "user_gussess.php":
                return "{\"user_chance\":" + chances.getOrDefault(user, 0) + "}";
            case "payment.php":
                String userid = form.getOrDefault("userid", "");
                if (form.getOrDefault("txn_id", "").isEmpty()) {
                    throw new Refusal(400, "No transaction id");
                }
                payments.add(form);
                chances.put(userid, chances.getOrDefault(userid, 0) + GUESSES_PER_PAYMENT);
                return "{\"user_chance\":" + chances.get(userid) + "}";
            case "edit_profile.php":
                return editProfile(user, form, uploads, url);
            case "about_us.php":
                return object("content", data.getProperty("about_us"));
            case "contact_info.php":
                return object("address", data.getProperty("contact.address"), "phone",
                        data.getProperty("contact.phone"), "content", data.getProperty("contact.content"));
            case "contact.php":
                messages.add(form);
                return object("message", "Thank you for contacting us");
            default:
                throw new Refusal(404, "Unknown endpoint " + endpoint);
        }
    }

    private Map<Integer, String> categories() {
        Map<Integer, String> categories = new TreeMap<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("category.")) {
                categories.put(Integer.valueOf(key.substring(9)), data.getProperty(key));
            }
        }
        return categories;
    }

    /** A post uses one guess; it is refused without one, without an answer, or with an unknown category or type. */
    private String post(String user, Map<String, String> form, Map<String, byte[]> uploads, String url)
            throws IOException {
        String answer = form.getOrDefault("answer", "").trim();
        String category = data.getProperty("category." + form.get("categories"));
        if (chances.getOrDefault(user, 0) <= 0) {
            throw new Refusal(402, "No guesses left: please pay to get more");
        } else if (answer.isEmpty()) {
            throw new Refusal(400, "Please enter an answer");
        } else if (category == null) {
            throw new Refusal(400, "Unknown category");
        } else if (!TYPES.contains(form.get("type"))) {
            throw new Refusal(400, "Unknown post type");
        }
        Map<String, String> post = new HashMap<>();
        post.put("type", form.get("type"));
        post.put("user_id", user);
        post.put("answer", answer);
        post.put("name", category);
        post.put("expire", form.get("expire"));
        post.put("picture", save(uploads.get("picture"), url));
        post.put("big_picture", save(uploads.get("big_picture"), url));
        posts.add(post);
        chances.put(user, chances.get(user) - 1);
        return object("message", "Post created");
    }

    /** The posts (all, or one user's) grouped under "what", "who" and "where". */
    private String grouped(String onlyUser) {
        StringBuilder json = new StringBuilder("{");
        for (String type : TYPES) {
            json.append(json.length() > 1 ? "," : "").append(quote(type)).append(":[");
            String separator = "";
            for (Map<String, String> post : posts) {
                if (post.get("type").equals(type) && (onlyUser == null || onlyUser.equals(post.get("user_id")))) {
                    json.append(separator).append(object("type", type, "user_id", post.get("user_id"),
                            "answer", post.get("answer"), "big_picture", post.get("big_picture"), "name", post.get("name")));
                    separator = ",";
                }
            }
            json.append("]");
        }
        return json.append("}").toString();
    }

    /** Either the profile (fullname, email, pictures) or, without a fullname, the card details. */
    private String editProfile(String user, Map<String, String> form, Map<String, byte[]> uploads, String url)
            throws IOException {
        Map<String, String> profile = users.computeIfAbsent(user, k -> new HashMap<>());
        if (form.containsKey("fullname")) {
            profile.put("fullname", form.get("fullname"));
            profile.put("email", form.get("email"));
            for (String picture : new String[]{"picture", "cover_picture"}) {
                if (uploads.containsKey(picture)) {
                    profile.put(picture, save(uploads.get(picture), url));
                }
            }
        } else {
            for (String key : new String[]{"account_name", "card_number", "card_type", "card_exp_date"}) {
                profile.put(key, form.getOrDefault(key, ""));
            }
        }
        return object("fullname", profile.get("fullname"), "email", profile.get("email"), "picture",
                profile.get("picture"), "cover_picture", profile.get("cover_picture"), "account_name",
                profile.get("account_name"));
    }

    /** Stores an uploaded picture and returns the URL it is served at ("" for none). */
    private String save(byte[] picture, String url) throws IOException {
        if (picture == null) {
            return "";
        }
        String name = UUID.randomUUID() + ".jpg";
        Files.write(files.resolve(name), picture);
        return url + "files/" + name;
    }

    private static void readForm(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> uploads)
            throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String raw = new String(body, ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                byte[] value = part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1);
                if (headers.contains("; filename=\"")) {
                    uploads.put(attribute(headers, "name"), value);
                } else {
                    form.put(attribute(headers, "name"), new String(value, UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
                }
            }
        }
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf("; " + key + "=\"") + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** A JSON object of string values, from key, value pairs (a null value is written as ""). */
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i > 0 ? "," : "").append(quote(pairs[i])).append(":")
                    .append(quote(pairs[i + 1] == null ? "" : pairs[i + 1]));
        }
        return json.append("}").toString();
    }

    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
