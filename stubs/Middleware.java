/*
 * Stand-in for the app's middleware server, which can't be had here: a small working replacement on
 * the JDK's own HTTP server that answers what the app calls, from the data files in stubs/data.
 * It listens on 127.0.0.1 only. Start: java stubs/Middleware.java [port]  (0: a free port).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Middleware {
    private final HttpServer server;
    private final Path data;
    /** token -> the user name it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public Middleware(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            String p = x.getRequestURI().getPath();
            String[] seg = p.substring(1).split("/");
            if (p.equals("/")) send(x, 200, "{\"status\":\"ok\"}");
            else if (p.equals("/api/theme")) sendFile(x, "theme.json");
            else if (p.equals("/api/wallpaper") || p.equals("/wallpaper")) sendFile(x, "wallpaper.json");
            else if (p.equals("/message")) sendFile(x, "message.json");
            else if (p.equals("/api/app-version")) sendFile(x, "app-version.json");
            else if (p.equals("/live/channels")) sendFile(x, "channels.json");
            else if (p.equals("/vod/items")) sendFile(x, "vods.json");
            else if (p.equals("/login") && x.getRequestMethod().equals("POST")) login(x);
            else if (p.equals("/api/client")) client(x);
            else if (seg.length == 3 && seg[0].equals("play") && (seg[1].equals("live") || seg[1].equals("vod"))) play(x, seg[1], seg[2]);
            else if (seg.length == 3 && seg[0].equals("stream") && seg[2].endsWith(".m3u8")) sendPlaylist(x);
            else if (p.equals("/api/speed")) speed(x);
            else if (seg.length == 2 && seg[0].equals("img") && Files.isRegularFile(data.resolve("img").resolve(seg[1]))) {
                x.getResponseHeaders().set("Content-Type", "image/png");
                send(x, 200, Files.readAllBytes(data.resolve("img").resolve(seg[1])));
            } else send(x, 404, "{\"error\":\"not found\"}");
        }
    }

    /** Issues a new token to the user name of the LoginRequest and remembers it. */
    private void login(HttpExchange x) throws IOException {
        String user = field(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "username");
        if (user == null || user.isEmpty()) { send(x, 400, "{\"error\":\"username required\"}"); return; }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        send(x, 200, "{\"token\":\"" + token + "\"}");
    }

    /** The account of the user that the token ?t= was issued to; accounts.properties, "default." for any other user. */
    private void client(HttpExchange x) throws IOException {
        String q = x.getRequestURI().getRawQuery();
        String t = q == null ? "" : URLDecoder.decode(q.replaceFirst("^(.*&)?t=([^&]*).*$", "$2"), StandardCharsets.UTF_8);
        String user = tokens.get(t);
        if (user == null) { send(x, 401, "{\"error\":\"unknown token\"}"); return; }
        Properties a = new Properties();
        try (InputStream in = new FileInputStream(data.resolve("accounts.properties").toFile())) { a.load(in); }
        StringBuilder b = new StringBuilder("{");
        for (String k : new String[] {"email", "phone", "plan", "expires"}) {
            String v = a.getProperty(user + "." + k, a.getProperty("default." + k, ""));
            b.append(b.length() > 1 ? "," : "").append('"').append(k).append("\":\"").append(v).append('"');
        }
        send(x, 200, b.append('}').toString());
    }

    /** The stream of a channel or film that the data lists; 404 for an unknown id. */
    private void play(HttpExchange x, String kind, String id) throws IOException {
        String list = Files.readString(data.resolve(kind.equals("live") ? "channels.json" : "vods.json"));
        if (!Pattern.compile("\"id\"\\s*:\\s*\"" + Pattern.quote(id) + "\"").matcher(list).find()) {
            send(x, 404, "{\"error\":\"unknown id\"}");
            return;
        }
        send(x, 200, "{\"stream_url\":\"/stream/" + kind + "/" + id + ".m3u8\"}");
    }

    private void sendPlaylist(HttpExchange x) throws IOException {
        x.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        send(x, 200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXTINF:6.0,\nsegment0.ts\n#EXT-X-ENDLIST\n");
    }

    /** 5 MB for the app's speed test. */
    private void speed(HttpExchange x) throws IOException {
        x.sendResponseHeaders(200, 5 * 1024 * 1024);
        try (OutputStream o = x.getResponseBody()) {
            byte[] buf = new byte[64 * 1024];
            for (int i = 0; i < 80; i++) o.write(buf);
        }
    }

    /** A JSON file of the data; "{server}" in it stands for this server's address. */
    private void sendFile(HttpExchange x, String name) throws IOException {
        String host = x.getRequestHeaders().getFirst("Host");
        send(x, 200, Files.readString(data.resolve(name)).replace("{server}", "http://" + host + "/"));
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange x, int status, String body) throws IOException {
        if (!x.getResponseHeaders().containsKey("Content-Type")) x.getResponseHeaders().set("Content-Type", "application/json");
        send(x, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, byte[] body) throws IOException {
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
    }

    public static void main(String[] args) throws IOException {
        Middleware m = new Middleware(Path.of("stubs", "data"), args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("middleware stand-in at " + m.url());
    }
}
