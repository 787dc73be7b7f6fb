/*
 * Stand-in for the app's web service (the .php endpoints and the /api/users/ REST service),
 * serving on 127.0.0.1 from an in-memory store, with the wire contract that JSONParser keeps:
 *   POST .../userregestration.php        form: name, email, gender, birthyear, address, imei
 *   POST .../update_termsacceptance.php  form: email, terms
 *   POST .../update_userhistory.php      form: email, servername, channelName, timeStamp
 *   POST .../api/users/                  JSON: fullname, email, gender, birthyear, address, imei, regmethod
 *   GET  .../api/users/?email=..         the user's data
 *   GET  .../api/users/activestate/?email=..  {"activated":0|1}
 *   GET  /confirm?email=..               the link of the confirmation mail (printed on creation)
 * Any folder may stand before these names. Every response is application/json.
 * Run: java -cp target/classes standin.WebService [port]   (default 8080)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves HTTP on the loopback address through a four-thread pool, with one handler that picks an
 * action from the request method and the path's ending. The actions are synchronized and read or
 * change two in-memory maps keyed by email: users and their listening histories. params merges
 * query-string pairs with the body, which is read as a flat JSON object when it starts with "{"
 * and as form pairs otherwise, so a body value replaces a query value with the same key. Every
 * reply is built with json(), which leaves numbers unquoted; unknown paths get 404, and any
 * RuntimeException, such as malformed JSON, gets 400. A new user gets a sequential id, a random
 * ten-character password and activated "0"; GET /confirm sets activated to "1", which activestate
 * then reports.
 */
public class WebService {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    /** email -> the user's fields (id, pass, fullname, email, gender, birthyear, address, imei, regmethod, activated, terms). */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> histories = new LinkedHashMap<>();
    private int nextId = 1;

    private WebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static WebService start(int port) throws IOException {
        WebService ws = new WebService(port);
        ws.server.start();
        return ws;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String confirmLink(String email) {
        return baseUrl() + "/confirm?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8);
    }

    /** A copy of the stored user, or null. */
    public synchronized Map<String, String> user(String email) {
        Map<String, String> u = users.get(email);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    /** A copy of the user's listening history entries. */
    public synchronized List<Map<String, String>> history(String email) {
        return new ArrayList<>(histories.getOrDefault(email, List.of()));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            Map<String, String> p = params(ex);
            String body;
            if (post && path.endsWith("/userregestration.php")) {
                body = register(p);
            } else if (post && path.endsWith("/update_termsacceptance.php")) {
                body = terms(p);
            } else if (post && path.endsWith("/update_userhistory.php")) {
                body = history(p);
            } else if (!post && (path.endsWith("/api/users/activestate/") || path.endsWith("/api/users/activestate"))) {
                body = activeState(p);
            } else if (path.endsWith("/api/users/") || path.endsWith("/api/users")) {
                body = post ? createUser(p) : getUser(p);
            } else if (!post && path.equals("/confirm")) {
                body = confirm(p);
            } else {
                reply(ex, 404, json("success", 0, "message", "No such endpoint: " + path));
                return;
            }
            reply(ex, 200, body);
        } catch (RuntimeException e) {
            reply(ex, 400, json("success", 0, "message", "Bad request: " + e.getMessage()));
        }
    }

    private synchronized String register(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (email.isEmpty())
            return json("success", 0, "message", "Email is required");
        Map<String, String> u = users.get(email);
        boolean created = u == null;
        if (created)
            u = newUser(email);
        copy(p, u, "name", "fullname");
        for (String k : new String[] {"gender", "birthyear", "address", "imei"})
            copy(p, u, k, k);
        return json("success", 1, "message", created ? "User registered successfully" : "User details updated");
    }

    private synchronized String terms(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("email", ""));
        if (u == null)
            return json("success", 0, "message", "Unknown email");
        u.put("terms", p.getOrDefault("terms", "0"));
        return json("success", 1, "message", "Terms acceptance updated");
    }

    private synchronized String history(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!users.containsKey(email))
            return json("success", 0, "message", "Unknown email");
        Map<String, String> entry = new LinkedHashMap<>();
        for (String k : new String[] {"servername", "channelName", "timeStamp"})
            entry.put(k, p.getOrDefault(k, ""));
        histories.computeIfAbsent(email, e -> new ArrayList<>()).add(entry);
        return json("success", 1, "message", "History updated");
    }

    private synchronized String createUser(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (email.isEmpty())
            return json("message", "Email is required");
        if (users.containsKey(email))
            return json("message", "User with this email already exists");
        Map<String, String> u = newUser(email);
        for (String k : new String[] {"fullname", "gender", "birthyear", "address", "imei", "regmethod"})
            copy(p, u, k, k);
        System.out.println("Confirm: " + confirmLink(email));
        return "{\"message\":\"User created successfully\",\"data\":"
                + json("id", Integer.parseInt(u.get("id")), "pass", u.get("pass")) + "}";
    }

    private synchronized String getUser(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("email", ""));
        if (u == null)
            return json("message", "User not found");
        return "{\"data\":" + json("id", Integer.parseInt(u.get("id")), "pass", u.get("pass"),
                "fullname", u.get("fullname"), "email", u.get("email"), "gender", u.get("gender"),
                "birthyear", number(u.get("birthyear"))) + "}";
    }

    private synchronized String activeState(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("email", ""));
        return json("activated", u == null ? 0 : Integer.parseInt(u.get("activated")));
    }

    private synchronized String confirm(Map<String, String> p) {
        Map<String, String> u = users.get(p.getOrDefault("email", ""));
        if (u == null)
            return json("activated", 0, "message", "Unknown email");
        u.put("activated", "1");
        return json("activated", 1, "message", "Email confirmed");
    }

    private Map<String, String> newUser(String email) {
        StringBuilder pass = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 10; i++)
            pass.append(chars.charAt(random.nextInt(chars.length())));
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", String.valueOf(nextId++));
        u.put("pass", pass.toString());
        u.put("email", email);
        u.put("fullname", "");
        u.put("gender", "");
        u.put("birthyear", "0");
        u.put("activated", "0");
        u.put("terms", "0");
        users.put(email, u);
        return u;
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String key, String as) {
        if (from.containsKey(key))
            to.put(as, from.get(key));
    }

    private static Object number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return s;
        }
    }

    /** Query string pairs, then the body's: a JSON object or form-encoded pairs. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        formDecode(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{"))
            new JsonReader(body).object(p);
        else
            formDecode(body, p);
        return p;
    }

    private static void formDecode(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSON object from key, value, key, value...: numbers stay numbers, the rest are strings. */
    static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0)
                sb.append(',');
            quote(sb, String.valueOf(kv[i]));
            sb.append(':');
            if (kv[i + 1] instanceof Number)
                sb.append(kv[i + 1]);
            else
                quote(sb, kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        sb.append('"');
    }

    /** Reads a flat JSON object; each value is kept as its text (nested values as raw JSON). */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        void object(Map<String, String> into) {
            expect('{');
            if (peek() == '}') {
                i++;
                return;
            }
            do {
                String key = string();
                expect(':');
                into.put(key, value());
            } while (next() == ',');
            if (s.charAt(i - 1) != '}')
                throw new IllegalArgumentException("bad JSON at " + i);
        }

        private String value() {
            char c = peek();
            if (c == '"')
                return string();
            int start = i, depth = 0;
            boolean inString = false;
            for (; i < s.length(); i++) {
                char d = s.charAt(i);
                if (inString) {
                    if (d == '\\')
                        i++;
                    else if (d == '"')
                        inString = false;
                } else if (d == '"') {
                    inString = true;
                } else if (d == '{' || d == '[') {
                    depth++;
                } else if (d == '}' || d == ']') {
                    if (depth == 0)
                        break;
                    depth--;
                } else if (d == ',' && depth == 0) {
                    break;
                }
            }
            String v = s.substring(start, i).trim();
            return v.equals("null") ? "" : v;
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"')
                    return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
            if (i >= s.length())
                throw new IllegalArgumentException("JSON ends early");
            return s.charAt(i);
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c)
                throw new IllegalArgumentException("expected '" + c + "' at " + (i - 1));
        }
    }

    public static void main(String[] args) throws Exception {
        WebService ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Web service stand-in at " + ws.baseUrl());
        Thread.currentThread().join();
    }
}
