// Stand-in for the ad config server that LeopardTactic.getAdUrl names (the maker's server, not reachable here).
// Serves the Leopard config JSON from its data file (setting stub.leopard.config, default stubs/leopard_config.json,
// read on each request) on 127.0.0.1, for both paths getAdUrl builds. Whoever starts it points the app at it with
// the system property leopard.config.server = url(server).
package stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class LeopardConfigServer {
    private LeopardConfigServer() {
    }

    /** Starts the server on 127.0.0.1 with an ephemeral port. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        HttpHandler handler = exchange -> {
            byte[] body;
            int code = 200;
            try {
                body = Files.readAllBytes(Paths.get(System.getProperty("stub.leopard.config", "stubs/leopard_config.json")));
            } catch (IOException e) {
                body = e.toString().getBytes(StandardCharsets.UTF_8);
                code = 500;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
        server.createContext("/config/ecpm_leopardb", handler);
        server.createContext("/ad/leopard/", handler);
        server.start();
        return server;
    }

    /** The value for leopard.config.server: scheme, host and port of the running server. */
    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
