// Stand-in for the music source that TinyMusic searches and downloads from (music-source.example,
// on the shared port-80 server): it searches a small catalog (stubs/data/music-catalog.json) by
// the query, pages the hits, streams each song's bytes with their length at a limited rate like a
// remote server, and lists the chart feeds with their entries.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class MusicSource {
    private static final int PAGE_SIZE = 3;

    private MusicSource() {
    }

    public static void register(HttpServer web) {
        web.createContext("/api/search", MusicSource::search);
        web.createContext("/api/feeds", exchange -> StandInServers.send(exchange, 200, "application/json",
                feeds().getBytes(StandardCharsets.UTF_8)));
        web.createContext("/songs/", MusicSource::song);
    }

    private static JsonObject catalog() throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(StandInServers.DATA, "music-catalog.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String feeds() throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("feeds", catalog().getAsJsonArray("feeds"));
        return answer.toString();
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** GET /api/search?q=words&page=n: the songs whose title, artist or album hold every word. */
    private static void search(HttpExchange exchange) throws IOException {
        String[] words = param(exchange, "q").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int page = Math.max(1, Integer.parseInt(param(exchange, "page").isEmpty() ? "1" : param(exchange, "page")));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<JsonObject> hits = new ArrayList<>();
        for (var element : catalog().getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            String text = (song.get("title").getAsString() + " " + song.get("artist").getAsString() + " "
                    + song.get("album").getAsString()).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                hits.add(song);
            }
        }
        JsonArray songs = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            JsonObject song = hits.get(i).deepCopy();
            long bytes = song.remove("bytes").getAsLong();
            song.addProperty("size", String.format(Locale.US, "%.2f MB", bytes / 1048576.0));
            song.addProperty("url", base + "/songs/" + song.remove("id").getAsString() + ".mp3");
            songs.add(song);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("pages", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        answer.add("songs", songs);
        StandInServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /songs/ID.mp3: the song's bytes (the same every time), 32 KB every 10 ms. */
    private static void song(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll(".*/", "").replace(".mp3", "");
        for (var element : catalog().getAsJsonArray("songs")) {
            JsonObject song = element.getAsJsonObject();
            if (song.get("id").getAsString().equals(id)) {
                byte[] body = bytes(song);
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int offset = 0; offset < body.length; offset += 32768) {
                        out.write(body, offset, Math.min(32768, body.length - offset));
                        out.flush();
                        Thread.sleep(10);
                    }
                } catch (InterruptedException | IOException e) {
                    // the client went away
                }
                return;
            }
        }
        StandInServers.send(exchange, 404, "text/plain", ("No song " + id).getBytes(StandardCharsets.UTF_8));
    }

    /** A song's bytes: generated from its id, as long as the catalog says. */
    private static byte[] bytes(JsonObject song) {
        byte[] body = new byte[song.get("bytes").getAsInt()];
        new Random(song.get("id").getAsString().hashCode()).nextBytes(body);
        return body;
    }
}
