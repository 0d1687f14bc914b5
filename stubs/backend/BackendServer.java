/*
 * Stand-in for the SDK maker's servers (config, passport, payment, BI, gift store, live streaming,
 * popups, privacy, community, push), which are a game's servers and are not rebuilt here. It is a
 * small HTTP server on this machine that answers each request path with the file of that path
 * under the folder it is given (404 where there is none), and prints each request: method, path,
 * headers and body. It keeps the requests for a test to read.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            this.headers.putAll(exchange.getRequestHeaders());
            this.body = body;
        }

        @Override
        public String toString() {
            return "server " + method + " " + path + (query == null ? "" : "?" + query) + " " + headers + " " + body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final File root;
    private final HttpServer server;

    /** Serves root on the given port of this machine (0: any free one). */
    public BackendServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }
        Request request = new Request(exchange, body);
        requests.add(request);
        System.out.println(request);
        File file = new File(root, request.path);
        boolean found = file.isFile();
        byte[] answer = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
