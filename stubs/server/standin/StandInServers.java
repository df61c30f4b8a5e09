// Stand-in for the app's outside servers, on 127.0.0.1 (the hosts file in stubs/ maps their names
// here): the remote config (over HTTPS, with the self-signed stubs/data/standin.p12 that the tests
// trust), and the images that the config and the lists name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
    public static final File DATA = new File("stubs/data");
    public static final File KEYSTORE = new File(DATA, "standin.p12");
    public static final String PASSWORD = "standin";
    private static HttpServer web;
    private static HttpsServer secure;

    private StandInServers() {
    }

    /** Starts the servers once for this JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (web != null) {
            return;
        }
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secure.createContext("/config/MusicDownPlayer.json", fileHandler(new File(DATA, "config.json"), "application/json"));
        secure.start();
        web.createContext("/images/", fileHandler(new File(DATA, "placeholder.png"), "image/png"));
        MovieApi.register(web);
        MusicSource.register(web);
        web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        web.start();
        ChatServer.start();
    }

    /** The stand-ins' TLS: the self-signed key in stubs/data/standin.p12, password "standin". */
    private static SSLContext sslContext() throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = Files.newInputStream(KEYSTORE.toPath())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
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
