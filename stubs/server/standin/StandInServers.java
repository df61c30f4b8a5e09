// Stand-in for the app's outside servers, on 127.0.0.1 (the hosts file in stubs/ maps their names
// here): the remote config, and the images that the config and the lists name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StandInServers {
    public static final File DATA = new File("stubs/data");
    private static HttpServer web;

    private StandInServers() {
    }

    /** Starts the servers once for this JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (web != null) {
            return;
        }
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        web.createContext("/config/MusicDownPlayer.json", fileHandler(new File(DATA, "config.json"), "application/json"));
        web.createContext("/images/", fileHandler(new File(DATA, "placeholder.png"), "image/png"));
        MusicSource.register(web);
        web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        web.start();
    }

    static HttpHandler fileHandler(final File file, final String type) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
            }
        };
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
