package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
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
public class ImageSearchStandIn extends LoopbackServer {
    private final File folder;

    public ImageSearchStandIn(File folder) {
        super("image.search.url", "/", "/search?site=imghp&tbm=isch&source=hp&q=");
        this.folder = folder;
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
        send(exchange, body);
    }
}
