package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in servers' common base, not a real server: one JDK HttpServer per port on this
 * machine, where stubs/hosts points the code's *.example hosts. Each stand-in server
 * (GameServer, ...) adds its paths with {@link #route}; {@link #stopAll} closes every port.
 */
public final class StandInServer {
    private static final Map<Integer, HttpServer> servers = new HashMap<Integer, HttpServer>();

    private StandInServer() {
    }

    /** Serves the paths that start with {@code path} on {@code port}, opening the port if needed. */
    public static synchronized void route(int port, String path, HttpHandler handler) throws IOException {
        HttpServer server = servers.get(port);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
            server.start();
            servers.put(port, server);
        }
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException notThere) {
            // a new path
        }
        server.createContext(path, handler);
    }

    public static synchronized void stopAll() {
        for (HttpServer server : servers.values()) {
            server.stop(0);
        }
        servers.clear();
    }

    /** Sends {@code body} with the given status and content type. */
    public static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
        reply(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The query's parameters, decoded. */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(java.net.URLDecoder.decode(k, StandardCharsets.UTF_8), java.net.URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
