package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Stand-in for the image search page, on this machine: answers from one folder of images.
 * GET /search?...&q= gives an HTML page listing each image whose file name holds the query, in
 * both forms the cover screen reads: the phone page's "div.GpQGbf img[src]" and the web page's
 * "div.rg_meta.notranslate" holding {"ou": url}; GET /images/NAME sends an image file. start() sets
 * the system property image.search.url the app reads.
 */
public class ImageSearchStandIn implements HttpHandler {
    /** The setting as it was before start(), put back by stop(). */
    private String previous;
    private final File folder;
    private HttpServer server;
    private String base;

    public ImageSearchStandIn(File folder) {
        this.folder = folder;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        previous = System.getProperty("image.search.url");
        System.setProperty("image.search.url", base + "/search?site=imghp&tbm=isch&source=hp&q=");
    }

    public void stop() {
        server.stop(0);
        if (previous == null) System.clearProperty("image.search.url");
        else System.setProperty("image.search.url", previous);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/images/")) {
            File f = new File(folder, path.substring(8));
            if (f.isFile() && f.getParentFile().equals(folder)) body = Files.readAllBytes(f.toPath());
        } else if (path.equals("/search")) {
            String query = "";
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith("q=")) query = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
            query = query.trim().toLowerCase(Locale.US);
            StringBuilder phone = new StringBuilder();
            StringBuilder web = new StringBuilder();
            File[] files = folder.listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (query.isEmpty() || !f.getName().toLowerCase(Locale.US).contains(query)) continue;
                String url = base + "/images/" + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
                phone.append("<div class=\"GpQGbf\"><img src=\"").append(url).append("\"></div>\n");
                web.append("<div class=\"rg_meta notranslate\">{\"ou\":\"").append(url).append("\"}</div>\n");
            }
            body = ("<html><body>\n" + phone + web + "</body></html>").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
