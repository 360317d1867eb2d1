/*
 * Stand-in for the app's REST backend, which cannot be had here (see README): a small HTTP server on
 * this machine that answers the endpoints the app calls from its own stored data (Store), seeded from
 * stubs/backend/seed. Every answer is HTTP 200 JSON; a refused call is {"success": false, "message"}.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    public static final String API = "/pavika_backend/api/";

    /** Answers one call; the result is the whole JSON reply. */
    public interface Handler {
        Map<String, Object> handle(Request request);
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> appKeyCalls = new HashMap<>();
    private final Map<String, Handler> userCalls = new HashMap<>();
    private final Map<String, Request.Upload> media = new HashMap<>();

    private BackendServer(int port, Path seedDir) throws IOException {
        store = new Store(seedDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        AuthApi.register(this);
        DiscoverApi.register(this);
        CourseApi.register(this);
        ChannelApi.register(this);
        ClassroomApi.register(this);
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one). */
    public static BackendServer start(int port, Path seedDir) throws IOException {
        return new BackendServer(port, seedDir);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/backend/seed"));
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** A call the app makes with its app key (UrlEndPoints.AUTHORIZATION_API). */
    public void appKeyCall(String path, Handler handler) {
        appKeyCalls.put(path, handler);
    }

    /** A call the app makes with a user's bearer token. */
    public void userCall(String path, Handler handler) {
        userCalls.put(path, handler);
    }

    public static Map<String, Object> ok(String message, Object data) {
        return Store.map("success", true, "message", message, "data", data);
    }

    /** Issues a new token for the user. */
    public String newToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.insert("tokens", Store.map("token", token, "user_id", user.get("id")));
        return token;
    }

    /** Keeps an uploaded file and gives the address it is served from. */
    public String saveMedia(Request.Upload upload) {
        synchronized (media) {
            String name = (media.size() + 1) + "/" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
            media.put(name, upload);
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/media/" + name;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("/media/")) {
            Request.Upload file;
            synchronized (media) {
                file = media.get(path.substring("/media/".length()));
            }
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, file.contentType, file.bytes);
            }
            return;
        }
        String call = path.startsWith(API) ? path.substring(API.length()) : path;
        Handler appHandler = appKeyCalls.get(call), userHandler = userCalls.get(call);
        if (appHandler == null && userHandler == null) {
            send(exchange, 404, "application/json", Json.write(Store.map("success", false, "message", "No such call: " + call)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> reply;
        synchronized (store) {
            try {
                Request request = new Request(call);
                readFields(exchange.getRequestHeaders().getFirst("Content-Type"), body, request);
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (appHandler != null) {
                    Map<String, Object> settings = store.one("settings");
                    if (auth == null || !auth.equals("Bearer " + settings.get("app_key"))) throw new Request.Fail("Invalid API key");
                    reply = appHandler.handle(request);
                } else {
                    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
                    Map<String, Object> session = store.one("tokens", "token", token.trim());
                    request.user = session == null ? null : store.one("users", "id", session.get("user_id"));
                    if (request.user == null) throw new Request.Fail("Unauthenticated");
                    reply = userHandler.handle(request);
                }
            } catch (Request.Fail fail) {
                reply = Store.map("success", false, "message", fail.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Store.map("success", false, "message", "Server error: " + e);
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static void readFields(String contentType, byte[] body, Request request) {
        String type = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/json")) {
            if (!text.trim().isEmpty()) request.params.putAll((Map<String, Object>) Json.parse(text));
        } else if (type.startsWith("multipart/form-data")) {
            readMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), body, request);
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                request.params.put(key, value);
            }
        }
    }

    private static void readMultipart(String boundary, byte[] body, Request request) {
        // ISO-8859-1 keeps one char per byte, so the file parts come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerValue(head, "name"), fileName = headerValue(head, "filename");
            if (name == null) continue;
            if (fileName == null) {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                }
                request.files.add(new Request.Upload(name, fileName, type, content.getBytes(StandardCharsets.ISO_8859_1)));
            }
        }
    }

    private static String headerValue(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) at = head.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}
