/*
 * Stand-in for the publisher's API server, which cannot be had: a small working replacement on
 * com.sun.net.httpserver. It answers every URL the app calls (see utils.AppUtils), computing each answer
 * from data.json beside this file and from the request. Every answer is HTTP 200 with a JSON object
 * (errors as {"status":"Error","message":...}), except the e-paper pages the WebView shows, which are HTML,
 * and the uploaded photos, which are JPEG.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import utils.AppUtils;

public class Server {

    /** What a route does with a request: a JSONObject, a String of HTML or the byte[] of a JPEG. A route ending in "/" takes the paths under it. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    static final Map<String, Route> routes = new HashMap<>();
    public static JSONObject data;
    private static HttpServer server;

    /** Starts the server on the port of AppUtils.baseUrl, once; later calls only reload the data. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        Account.register();
        News.register();
        Categories.register();
        Markets.register();
        Company.register();
        Commodities.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(AppUtils.baseUrl).getPort()), 0);
        server.createContext("/", Server::serve);
        server.start();
    }

    /** Forgets every change the requests made: the data is read again from data.json. */
    public static synchronized void reset() throws Exception {
        File file = new File("stubs/server/server/data.json");
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "OK");
    }

    public static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", "Error").put("message", message);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Request request = new Request(path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), request);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request);
        }
        Object answer;
        String contentType = "application/json; charset=utf-8";
        synchronized (Server.class) {
            try {
                Route route = routes.containsKey(path) ? routes.get(path) : routes.get(path.substring(0, path.lastIndexOf('/') + 1));
                answer = route == null ? error("Unknown URL " + path) : route.answer(request);
            } catch (Exception e) {
                answer = "{\"status\":\"Error\",\"message\":\"" + e + "\"}";
            }
        }
        byte[] out;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            contentType = "image/jpeg";
        } else {
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
            if (answer instanceof String && !((String) answer).startsWith("{")) {
                contentType = "text/html; charset=utf-8";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String form, Request request) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                request.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (part.substring(0, headerEnd).contains("filename=\"")) {
                request.files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone, for the start command or a look by hand. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Server replacement on " + AppUtils.baseUrl);
    }
}
