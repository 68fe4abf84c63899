/*
 * Stand-in for the app's server, which can't be had: a small HTTP server that does the work of
 * every address in ApiUrls on data kept in memory. It answers JSON, takes query parameters,
 * url-encoded and multipart posts, stores the files posted under files/ and serves them back.
 * Its port is the system property dormera.port (8765 by default). The endpoints are registered
 * by the *Api classes beside it; the files under data/ hold what no call of the app makes. Each
 * answer carries "api": the last segment of its path.
 */
package com.dormera.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    /** One endpoint: answers a request with a JSON object. */
    public interface Endpoint {
        JSONObject handle(Request request) throws Exception;
    }

    /** A page: answers a request with HTML. */
    public interface PageMaker {
        String make(Request request) throws Exception;
    }

    /** The parameters and the stored files of one request. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        /** Form field name to the address where the stored file is served. */
        public final Map<String, String> files = new HashMap<>();

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A text that the app URL-encoded before posting it in a multipart form. */
        public String decoded(String name) {
            try {
                return URLDecoder.decode(get(name), "UTF-8");
            } catch (Exception e) {
                return get(name);
            }
        }

        /** Ids sent as "[5,9]" or "5". */
        public List<Integer> ids(String name) {
            List<Integer> ids = new ArrayList<>();
            for (String id : get(name).replace("[", "").replace("]", "").split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
            return ids;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, PageMaker> pageMakers = new HashMap<>();
    private final File fileDir;
    private HttpServer http;
    private ExecutorService executor;
    private int port;

    public StubServer(File fileDir) {
        this.fileDir = fileDir;
        fileDir.mkdirs();
    }

    /** Starts a server with every endpoint on the port that dormera.port gives. */
    public static StubServer startDefault() throws IOException {
        StubServer server = new StubServer(new File(System.getProperty("dormera.files", "target/stub-files")));
        server.registerAll();
        server.start(Integer.getInteger("dormera.port", 8765));
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = startDefault();
        System.out.println("stub server on http://localhost:" + server.port + "/");
    }

    public void registerAll() {
        AccountApi.register(this);
        ProfileApi.register(this);
        EssayApi.register(this);
        ReviewApi.register(this);
        LibraryApi.register(this);
        MessageApi.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put("/" + path, endpoint);
    }

    /** Serves a page or file from data/ (or the class path) at the given path. */
    public void page(String path, String dataFile) {
        pages.put("/" + path, dataFile);
    }

    /** Serves the HTML that a PageMaker makes for each request. */
    public void page(String path, PageMaker maker) {
        pageMakers.put("/" + path, maker);
    }

    public String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdown();
        }
    }

    /** Reads a data file that ships beside the server. */
    public static String data(String name) throws IOException {
        return new String(dataBytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] dataBytes(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/data/" + name);
        if (in == null) {
            return Files.readAllBytes(new File("stubs/server/data/" + name).toPath());
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(fileDir, new File(path.substring(7)).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            if (pages.containsKey(path)) {
                String name = pages.get(path);
                send(exchange, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream",
                        dataBytes(name));
                return;
            }
            if (pageMakers.containsKey(path)) {
                Request request = parse(exchange);
                String html;
                synchronized (store) {
                    html = pageMakers.get(path).make(request);
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = parse(exchange);
            JSONObject answer;
            synchronized (store) {
                answer = endpoint.handle(request);
            }
            answer.put("api", path.substring(path.lastIndexOf('/') + 1));
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename == null) {
                request.params.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
            } else {
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
                String stored = UUID.randomUUID().toString().replace("-", "") + ext;
                Files.write(new File(fileDir, stored).toPath(), java.util.Arrays.copyOfRange(body, contentStart, contentEnd));
                request.files.put(name, baseUrl() + "files/" + stored);
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = "; " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
