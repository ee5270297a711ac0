// Stand-in for the app's API server and the event report endpoint (neither can be had here): a JDK HTTP server
// on loopback that answers each path from its JSON config file, read anew on every request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Config: a JSON object from request path to answer. An object or array is sent as JSON, a string as
 * it is, a number as that HTTP status with no body; a path not listed gets 404.
 */
public final class StandInServer {
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final File config;
    private final HttpServer server;

    public StandInServer(File config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + path + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(request);
        System.out.println("[stand-in server] " + request);
        Object answer;
        try {
            answer = new JSONObject(Files.readString(config.toPath())).opt(path);
        } catch (Exception e) {
            answer = 500;
        }
        int status = answer == null ? 404 : answer instanceof Number ? ((Number) answer).intValue() : 200;
        byte[] body = status == 200 ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
