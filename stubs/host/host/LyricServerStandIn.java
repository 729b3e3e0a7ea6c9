package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the lyric search server, on this machine: answers from the .lrc files of one
 * folder. GET /lyric/search?title=&artist= lists the files whose name holds the title, as
 * [{"id", "title", "artist"}] (artist from the file's [ar:] tag); GET /lyric/download?id= sends a
 * file. start() sets the system property lyric.search.url the app reads.
 */
public class LyricServerStandIn extends LoopbackServer {
    private final File folder;

    public LyricServerStandIn(File folder) {
        super("lyric.search.url", "/lyric/", "/lyric");
        this.folder = folder;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body = null;
        String path = exchange.getRequestURI().getPath();
        File[] files = folder.listFiles();
        if (path.endsWith("/search") && files != null) {
            String title = query.getOrDefault("title", "").toLowerCase(Locale.US);
            StringBuilder found = new StringBuilder();
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(".lrc") && name.toLowerCase(Locale.US).contains(title)) {
                    String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
                    int ar = text.indexOf("[ar:");
                    String artist = ar < 0 ? "" : text.substring(ar + 4, text.indexOf(']', ar));
                    found.append(found.length() == 0 ? "" : ",").append("{\"id\":").append(quote(name))
                            .append(",\"title\":").append(quote(name.substring(0, name.length() - 4)))
                            .append(",\"artist\":").append(quote(artist)).append('}');
                }
            }
            body = ("[" + found + "]").getBytes("UTF-8");
        } else if (path.endsWith("/download")) {
            File f = new File(folder, query.getOrDefault("id", ""));
            if (f.isFile() && f.getParentFile().equals(folder)) {
                body = Files.readAllBytes(f.toPath());
            }
        }
        send(exchange, body);
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
