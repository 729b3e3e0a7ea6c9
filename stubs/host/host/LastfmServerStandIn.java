package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the last.fm API, on this machine: answers from one folder of images named by
 * artist ("Artist A.png"). GET /2.0/?method=artist.getinfo&artist= gives
 * {"artist":{"name","image":[{"#text","size"}...]}} with the artist's image in every size, or
 * last.fm's "artist not found" error when the folder has no image of that name; GET /images/NAME
 * sends an image file. start() sets the system property lastfm.api.url the app reads.
 */
public class LastfmServerStandIn extends LoopbackServer {
    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};
    private final File folder;

    public LastfmServerStandIn(File folder) {
        super("lastfm.api.url", "/", "/2.0");
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/images/")) {
            File f = new File(folder, path.substring(8));
            if (f.isFile() && f.getParentFile().equals(folder)) body = Files.readAllBytes(f.toPath());
        } else if (path.startsWith("/2.0")) {
            String artist = "";
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                if (pair.startsWith("artist=")) artist = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
            String image = null;
            File[] files = folder.listFiles();
            for (File f : files == null ? new File[0] : files) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                if (dot > 0 && name.substring(0, dot).equalsIgnoreCase(artist)) image = name;
            }
            String json;
            if (image == null) {
                json = "{\"error\":6,\"message\":\"The artist you supplied could not be found\"}";
            } else {
                String url = base + "/images/" + URLEncoder.encode(image, "UTF-8").replace("+", "%20");
                StringBuilder images = new StringBuilder();
                for (String size : SIZES) {
                    images.append(images.length() == 0 ? "" : ",").append("{\"#text\":\"").append(url)
                            .append("\",\"size\":\"").append(size).append("\"}");
                }
                json = "{\"artist\":{\"name\":\"" + artist.replace("\\", "\\\\").replace("\"", "\\\"")
                        + "\",\"image\":[" + images + "]}}";
            }
            body = json.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        send(exchange, body);
    }
}
