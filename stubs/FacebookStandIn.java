// Stand-in for graph.facebook.com, m.facebook.com and the video files, answering from FOLDER on
// 127.0.0.1:PORT: java stubs/FacebookStandIn.java PORT FOLDER
//   GET /ID: {"id":"ID","source":".../ID.mp4"} when FOLDER holds ID.mp4, else 400
//   GET /story.php?story_fbid=ID&...: FOLDER/ID.html, else 404
//   GET /NAME: the bytes of FOLDER/NAME
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FacebookStandIn {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every request method is answered, and every query parameter except story_fbid is
        // ignored; no access token is checked, whereas the Graph API turns away calls that lack
        // one.
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            System.out.println("GET " + exchange.getRequestURI());
            if (name.equals("story.php")) {
                Path page = folder.resolve(query.replaceAll("^(.*&)?story_fbid=([^&]*).*$", "$2") + ".html");
                if (Files.isRegularFile(page))
                    send(exchange, 200, "text/html", Files.readAllBytes(page));
                else
                    send(exchange, 404, "text/html", new byte[0]);
            } else if (!name.isEmpty() && Files.isRegularFile(folder.resolve(name))) {
                send(exchange, 200, "video/mp4", Files.readAllBytes(folder.resolve(name)));
            } else if (Files.isRegularFile(folder.resolve(name + ".mp4"))) {
                // Only id and source come back whatever the fields parameter asks for, unlike the
                // Graph API, which returns the fields requested.
                send(exchange, 200, "application/json", ("{\"id\":\"" + name + "\",\"source\":\"http://127.0.0.1:" + port
                        + "/" + name + ".mp4\"}").getBytes());
            } else {
                send(exchange, 400, "application/json", "{\"error\":{\"message\":\"Unsupported get request\"}}".getBytes());
            }
        });
        server.start();
        System.out.println("Facebook stand-in on http://127.0.0.1:" + port + "/ answering from " + folder);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
