// Stand-in for the app's backend (the real one cannot be had): a small HTTP server on the JDK's
// com.sun.net.httpserver that serves every endpoint the app calls (AppGlobalConstant) from in-memory
// data loaded from seed.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in API server. Tests start it in-process ({@link #start(int)}), drive the app against
 * {@link #baseUrl()}, and read codes and state back through the small API below; {@link #main} runs it alone.
 */
public final class ApiServer {
    /** Upload names stay unique across resets, so a URL never serves two different files. */
    static final AtomicInteger UPLOAD_COUNTER = new AtomicInteger();

    /** A failed request: its HTTP status and the message sent as {"error":[{"message":...}]}. */
    static final class ApiError extends RuntimeException {
        final int status;
        ApiError(int status, String message) { super(message); this.status = status; }
    }

    /** A file part of a multipart body. */
    static final class Part {
        String name, filename, contentType;
        byte[] data;
    }

    /** A parsed request: its parameters (query, form or multipart text parts), JSON body and files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();
        JsonObject json;
        List<String> args;

        /** A parameter, or null when it was not sent. */
        String opt(String key) {
            return params.get(key);
        }

        /** A parameter that must be sent and not be empty. */
        String str(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) throw new ApiError(422, "The " + key.replace('_', ' ') + " field is required.");
            return v.trim();
        }

        /** A required integer parameter. */
        int num(String key) {
            String v = str(key);
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new ApiError(422, "The " + key.replace('_', ' ') + " must be a number.");
            }
        }

        /** The n-th {placeholder} of the matched path, as an int. */
        int arg(int n) {
            try {
                return Integer.parseInt(args.get(n));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Not found");
            }
        }

        Part file(String key) {
            Part p = files.get(key);
            if (p == null || p.data.length == 0) throw new ApiError(422, "The " + key.replace('_', ' ') + " file is required.");
            return p;
        }
    }

    interface Handler { JsonElement handle(Req r); }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, String> onceReplies = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Path seed = Paths.get(System.getProperty("captain.seed", "stubs/server/seed.json"));
        state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/", seed);
        new Endpoints(state, this);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---- the Java API for tests ----

    /** Starts the server on 127.0.0.1 at the port (0: a free one), with data from the seed file. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** e.g. "http://127.0.0.1:18733/", the value for the captain.api property. */
    public String baseUrl() { return state.baseUrl; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed (dates against today), forgets codes and uploads, and turns the switches off. */
    public void reset() {
        synchronized (state) {
            try {
                state.load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            requests.clear();
            lastParams.clear();
            onceReplies.clear();
        }
    }

    /** The last one-time code made (also printed on the console), or null. */
    public String lastCode() { synchronized (state) { return state.lastCode; } }

    /** When on, replies that issue a code also carry it as data.code (the app then verifies at once). */
    public void setAutoVerify(boolean on) { synchronized (state) { state.autoVerify = on; } }

    /** The settings' version_code (seed: 1, the app's own; higher shows the forced-update dialog). */
    public void setVersionCode(int code) { synchronized (state) { state.versionCode = code; } }

    /** A copy of the stored user (with internal keys such as password, verified, meter_readings), or null. */
    public JsonObject user(int id) { synchronized (state) { JsonObject u = state.users.get(id); return u == null ? null : u.deepCopy(); } }

    public JsonObject userByLogin(String login) {
        synchronized (state) { JsonObject u = state.userByLogin(login); return u == null ? null : u.deepCopy(); }
    }

    /** A copy of the stored order, with its items under "products" and internal keys (shopper_id, rider_id, ...). */
    public JsonObject order(int orderId) { synchronized (state) { JsonObject o = state.orders.get(orderId); return o == null ? null : o.deepCopy(); } }

    /** The next request to "METHOD /path" is answered 200 with this text instead of its route's reply. */
    public void replyOnce(String request, String text) { synchronized (state) { onceReplies.put(request, text); } }

    /** "METHOD /path" of each request received since start or reset. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<>(requests); } }

    /** The parameters (query and form) of the latest request to "METHOD /path", or null when none came. */
    public Map<String, String> lastParams(String request) {
        synchronized (state) { Map<String, String> p = lastParams.get(request); return p == null ? null : new HashMap<>(p); }
    }

    /** Runs the server alone: port args[0] (default 18733), until killed. */
    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18733);
        System.out.println("Stand-in API server at " + s.baseUrl());
        System.out.println("  -Dcaptain.api=" + s.baseUrl() + " -Dcaptain.search=" + s.baseUrl() + "search?search=");
        System.out.println("Seeded log-ins (password secret1):");
        synchronized (s.state) {
            for (JsonObject u : s.state.users.values())
                System.out.println("  role " + u.get("role") + "  " + u.get("email").getAsString() + "  " + u.get("phone").getAsString()
                        + (u.get("verified").getAsBoolean() ? "" : "  (not verified)"));
        }
    }

    // ---- HTTP plumbing ----

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Serves one exchange: images as bytes, everything else through the route table as JSON. */
    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            requests.add(ex.getRequestMethod() + " " + path);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/images/") && ex.getRequestMethod().equals("GET")) {
                image(ex, decode(path.substring(8), false));
                return;
            }
            String once;
            synchronized (state) { once = onceReplies.remove(ex.getRequestMethod() + " " + path); }
            if (once != null) {
                send(ex, 200, "text/plain; charset=utf-8", once.getBytes(StandardCharsets.UTF_8));
                return;
            }
            int status = 200;
            JsonElement reply;
            try {
                reply = dispatch(ex, path, body);
            } catch (ApiError e) {
                status = e.status;
                reply = error(e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 400;
                reply = error("Bad request: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(HttpExchange ex, String path, byte[] body) {
        List<String> segs = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
        while (!segs.isEmpty() && segs.get(segs.size() - 1).isEmpty()) segs.remove(segs.size() - 1);
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> args = match(route.parts, segs);
            if (args == null) continue;
            pathKnown = true;
            if (!route.method.equals(ex.getRequestMethod())) continue;
            Req r = parse(ex, body);
            r.args = args;
            synchronized (state) {
                lastParams.put(ex.getRequestMethod() + " " + path, r.params);
                return route.handler.handle(r);
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "No such endpoint: ")
                + ex.getRequestMethod() + " " + path);
    }

    /** The {placeholder} values when the path fits the pattern ("{}" matches one segment), else null. */
    private static List<String> match(String[] pattern, List<String> segs) {
        if (pattern.length != segs.size()) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].equals("{}")) args.add(decode(segs.get(i), false));
            else if (!pattern[i].equals(segs.get(i))) return null;
        }
        return args;
    }

    /** Collects the query parameters and the body: form, JSON or multipart by its content type. */
    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        parsePairs(ex.getRequestURI().getRawQuery(), r.params);
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (body.length == 0) return r;
        if (type.startsWith("application/json")) {
            r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else {
            parsePairs(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** key=value pairs joined by '&', each decoded (%XX and '+'; a raw space stays a space). */
    private static void parsePairs(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
    }

    /** URL-decodes as UTF-8; '+' is a space only in query/form text. Malformed escapes are kept as they are. */
    static String decode(String s, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body at its boundary: text parts become params, file parts files. */
    private static void multipart(byte[] body, String contentType, Req r) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename == null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part p = new Part();
                p.name = name;
                p.filename = filename;
                p.data = data;
                for (String line : head.split("\r\n"))
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) p.contentType = line.substring(13).trim();
                r.files.put(name, p);
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** An uploaded file, or a generated solid-colour PNG for the seed's image names; 404 otherwise. */
    private void image(HttpExchange ex, String name) throws IOException {
        State.Upload up;
        boolean seeded;
        synchronized (state) {
            up = state.uploads.get(name);
            seeded = state.seedImages.contains(name);
        }
        if (up != null) {
            send(ex, 200, up.contentType, up.data);
        } else if (seeded) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else {
            send(ex, 404, "application/json; charset=utf-8", error("No image " + name).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject error(String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        JsonArray list = new JsonArray();
        list.add(m);
        JsonObject body = new JsonObject();
        body.add("error", list);
        return body;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
