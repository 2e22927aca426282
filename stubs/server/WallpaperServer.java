// Stand-in for the wallpaper server: serves the image files of one folder on localhost.
//   java stubs/server/WallpaperServer.java DIR [PORT]      (port 8080 by default)
// GET /list?start=S&count=C answers {"wallpapers":[...]}, the image files by name from S, C of them
// (0: all); GET /NAME sends that image; anything else is 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Each request lists the folder again, so files added or removed show at once; the list holds the
 * sorted names of files ending in png, jpg, jpeg, gif or webp in any case, a start past the end
 * gives an empty list, a missing or negative number counts as 0, and an empty body goes out with
 * no content length.
 */
public class WallpaperServer {

    public static HttpServer start(final File dir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            List<String> images = images(dir);
            if (name.equals("list")) {
                String query = exchange.getRequestURI().getQuery();
                int start = Math.min(param(query, "start"), images.size());
                int count = param(query, "count");
                int end = count == 0 ? images.size() : Math.min(images.size(), start + count);
                StringBuilder json = new StringBuilder("{\"wallpapers\":[");
                for (int i = start; i < end; i++) {
                    json.append(i > start ? "," : "").append('"')
                            .append(images.get(i).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            } else if (images.contains(name)) {
                send(exchange, 200, Files.readAllBytes(new File(dir, name).toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    static List<String> images(File dir) {
        String[] names = dir.list();
        return Arrays.stream(names == null ? new String[0] : names).sorted()
                .filter(name -> name.matches("(?i).+\\.(png|jpe?g|gif|webp)") && new File(dir, name).isFile())
                .collect(Collectors.toList());
    }

    static int param(String query, String key) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "="))
                return Math.max(0, Integer.parseInt(pair.substring(key.length() + 1)));
        }
        return 0;
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        start(new File(args[0]), port);
        System.out.println("Wallpaper server on http://localhost:" + port + "/ serving " + args[0]);
    }
}
