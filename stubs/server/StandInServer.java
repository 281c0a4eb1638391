// Stand-in for the servers the app calls (not rebuilt, not reachable here): one HTTP server on 127.0.0.1.
// A request for /<host>/<path> goes to the handler registered for that host, which does the work on
// its own store. start() also sets the app's setting valneria.server (app.settings.Servers),
// so every URL the app names reaches this server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    private static final Map<String, HttpHandler> HOSTS = new HashMap<>();
    private static HttpServer server;
    private static String base;

    private StandInServer() {
    }

    public static synchronized void register(String host, HttpHandler handler) {
        HOSTS.put(host, handler);
    }

    /** Starts the server once (a free port on 127.0.0.1) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            register(RatesHost.HOST, new RatesHost());
            register(AppApiHost.HOST, new AppApiHost());
            register(CloudMembersHost.HOST, new CloudMembersHost());
            register(BackupHost.HOST, new BackupHost());
            register(BackupHost.PAGE_HOST, new BackupHost.Page());
            register(EInvoiceGovHost.HOST, new EInvoiceGovHost());
            register(UpdateHost.HOST, new UpdateHost());
            register(HamiPassHost.HOST, new HamiPassHost());
            WebPagesHost.register();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::dispatch);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("valneria.server", base);
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("valneria.server");
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = path.length() > 1 ? path.substring(1).split("/", 2)[0] : "";
        HttpHandler handler;
        synchronized (StandInServer.class) {
            handler = HOSTS.get(host);
        }
        try {
            if (handler == null) {
                send(ex, 404, "text/plain", "no stand-in for host " + host);
            } else {
                handler.handle(ex);
            }
        } finally {
            ex.close();
        }
    }

    /** The request path after {@code /<host>}. */
    public static String pathOf(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        return slash < 0 ? "/" : path.substring(slash);
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
