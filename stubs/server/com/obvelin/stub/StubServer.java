// Stand-in for the app's content, Engage and participation servers (which can't be had here).
// One loopback HTTP server answers all three from stubs/server/data.json and in-memory state:
// /api/ (content), /engage/ (accounts, favourites, ratings, comments, stats), /participation/
// (media upload and submissions) and /media/ (the files in stubs/server/media).
package com.obvelin.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Placeholder in the data file for this server's own address ("http://127.0.0.1:PORT/"). */
    static final String BASE_PLACEHOLDER = "{base}";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String root;
    /** Files served under /media/ (streams, images): the "media" directory beside the data file. */
    private final File media;
    private final ContentApi content;
    private final EngageApi engage;

    private StubServer(HttpServer http, ExecutorService executor, String root, File media, JsonObject data) throws IOException {
        this.http = http;
        this.executor = executor;
        this.root = root;
        this.media = media.getCanonicalFile();
        this.content = new ContentApi(data);
        this.engage = new EngageApi(data);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Data file: system property "stub.data", else "stubs/server/data.json" relative to the working
     * directory (the project root under Maven).
     */
    public static StubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stub.data", "stubs/server/data.json")));
    }

    /**
     * Binds 127.0.0.1:port (0 = a free port) and serves the given data file, with every "{base}"
     * in it replaced by this server's address.
     */
    public static StubServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        String root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JsonObject data = JsonParser.parseString(text.replace(BASE_PLACEHOLDER, root)).getAsJsonObject();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            return new StubServer(http, executor, root, new File(dataFile.getAbsoluteFile().getParentFile(), "media"), data);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
    }

    /** The app's Constants.API_BASE. */
    public String contentBase() {
        return root + "api/";
    }

    /** Served in the settings as EngageConfigs.APIURL. */
    public String engageBase() {
        return root + "engage/";
    }

    /** The app's ParticipationAPI.API_BASE (no trailing slash). */
    public String participationBase() {
        return root + "participation";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        engage.deleteUploads();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("content:       " + server.contentBase());
        System.out.println("engage:        " + server.engageBase());
        System.out.println("participation: " + server.participationBase());
        new CountDownLatch(1).await();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange);
            if (path.startsWith("/api/"))
                response = content.handle(request.at(path.substring("/api/".length())));
            else if (path.startsWith("/engage/"))
                response = engage.handleEngage(request.at(path.substring("/engage/".length())));
            else if (path.startsWith("/participation/"))
                response = engage.handleParticipation(request.at(path.substring("/participation/".length())));
            else if (path.startsWith("/media/") && request.method.equals("GET"))
                response = mediaFile(path.substring("/media/".length()));
            else
                response = Response.notFound();
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Response.status(500);
        }
        send(exchange, response);
    }

    /** A file below the media directory, typed by its extension; anything else is not found. */
    private Response mediaFile(String subPath) throws IOException {
        File file = new File(media, subPath).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(media.getPath() + File.separator))
            return Response.notFound();
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return new Response(200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        if (response.type != null)
            exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            // A stray "%" that starts no escape is kept as sent.
            return value;
        }
    }

    /** One request: method, path below the service prefix, decoded query, headers and body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        private Request(HttpExchange exchange) throws IOException {
            this(exchange.getRequestMethod(), "", parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
        }

        private Request(String method, String path, Map<String, String> query, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        Request at(String subPath) {
            return new Request(method, subPath, query, headers, body);
        }

        String param(String name) {
            return query.get(name);
        }

        /** Header names are matched case-insensitively. */
        String header(String name) {
            return headers.getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Keys and values are URL-decoded; the first of repeated keys wins. */
        private static Map<String, String> parseQuery(String rawQuery) {
            Map<String, String> query = new LinkedHashMap<>();
            if (rawQuery == null || rawQuery.isEmpty())
                return query;
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.putIfAbsent(key, value);
            }
            return query;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            try (InputStream stream = in) {
                return stream.readAllBytes();
            }
        }
    }

    /** Status, content type and body of an answer. */
    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        private Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(JsonElement element) {
            return new Response(200, "application/json; charset=utf-8",
                    GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response notFound() {
            return status(404);
        }

        static Response status(int status) {
            return new Response(status, null, new byte[0]);
        }
    }
}
