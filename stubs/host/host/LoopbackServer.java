package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * What the loopback stand-in servers share: an HTTP server on a free port of this machine, and
 * the system property the app reads its base URL from, pointed at it by start() and put back as
 * it was by stop().
 */
abstract class LoopbackServer implements HttpHandler {
    private final String property;
    private final String context;
    private final String path;
    private HttpServer server;
    private String previous;
    /** http://localhost:PORT once started. */
    protected String base;

    /** The property is set to base + path; requests under context reach handle(). */
    LoopbackServer(String property, String context, String path) {
        this.property = property;
        this.context = context;
        this.path = path;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(context, this);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        previous = System.getProperty(property);
        System.setProperty(property, base + path);
    }

    public void stop() {
        server.stop(0);
        if (previous == null) System.clearProperty(property);
        else System.setProperty(property, previous);
    }

    /** Sends body with 200, or 404 when there is none. */
    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
