// Stand-in for the two servers the app calls and that can't be had here: the app's service
// (GET /static/{path}: its files, such as the demo playlists and channel logos; GET
// /api/schedules/{country}: today's programmes, laid out from local midnight for 24 hours from a
// schedule data file) and the URL shortener (POST {"longUrl": ...} answers {"id": shortUrl}; GET of
// the short URL redirects to the long one). JDK only; run it by itself with
//   java stubs/server/stubserver/StubServer.java [port] [data folder]
// and point the app at it with -Diptv.service.url=http://127.0.0.1:PORT
// -Diptv.shortener.url=http://127.0.0.1:PORT/shorten
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every request on one loopback handler that branches by method and path. A POST stores
 * the unescaped longUrl and returns a short link. A GET is matched, in order, as a short link, a
 * schedule or a static file, and anything else gets 404. Shortened URLs live only in memory.
 */
public class StubServer {

    private static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*+)\"");

    private final HttpServer server;
    private final Path data;
    private final List<String> shortened = new CopyOnWriteArrayList<>();

    public StubServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        stub.start();
        System.out.println("Stub server on " + stub.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Matcher longUrl = LONG_URL.matcher(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (!longUrl.find()) {
                    send(exchange, 400, "text/plain", "longUrl missing");
                    return;
                }
                shortened.add(unescape(longUrl.group(1)));
                // The short id is the list size after adding, so the first POST gives /s/1 and GET
                // /s/1 reads index 0; the nine-digit cap keeps parseInt from overflowing.
                send(exchange, 200, "application/json", "{\"id\": \"" + base + "/s/" + shortened.size() + "\"}");
            } else if (path.matches("/s/[1-9]\\d{0,8}") && Integer.parseInt(path.substring(3)) <= shortened.size()) {
                String target = shortened.get(Integer.parseInt(path.substring(3)) - 1);
                // as URL parsing does, tabs and newlines (Base64 line breaks) are dropped
                exchange.getResponseHeaders().set("Location", target.replaceAll("[\t\r\n]", ""));
                send(exchange, 302, "text/plain", "");
            } else if (path.matches("/api/schedules/[a-z]+")) {
                send(exchange, 200, "application/json", schedule(path.substring(15), base));
            } else if (path.startsWith("/static/") && Files.isRegularFile(staticFile(path))) {
                Path file = staticFile(path);
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    private Path staticFile(String path) {
        Path file = data.resolve("static").resolve(path.substring(8)).normalize();
        // A path that climbs out of static with ".." maps to the static folder itself, which is
        // not a regular file, so handle answers 404.
        return file.startsWith(data.resolve("static")) ? file : data.resolve("static");
    }

    /**
     * Lines "channel|programme|minutes": each channel's programmes in turn, repeated from today's
     * local midnight until the day is full. No data file for the country gives an empty list.
     */
    private String schedule(String country, String base) throws IOException {
        Path file = data.resolve("schedules").resolve(country + ".txt");
        if (!Files.isRegularFile(file)) {
            return "[]";
        }
        Map<String, List<String[]>> channels = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (fields.length == 3) {
                channels.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, List<String[]>> channel : channels.entrySet()) {
            long start = midnight;
            // Each channel cycles through its lines until the day is covered, so the last
            // programme may end after midnight; with 90- and 30-minute lines, the pair repeats 12
            // times.
            for (int i = 0; start < midnight + 24 * 3600 * 1000L; i++) {
                String[] programme = channel.getValue().get(i % channel.getValue().size());
                long end = start + Long.parseLong(programme[2].trim()) * 60 * 1000L;
                json.append(json.length() > 1 ? "," : "")
                        .append("{\"name\":\"").append(escape(programme[1]))
                        .append("\",\"start\":").append(start).append(",\"end\":").append(end)
                        .append(",\"channel\":{\"name\":\"").append(escape(channel.getKey()))
                        .append("\",\"imageURL\":\"").append(base).append("/static/logo.png\"}}");
                start = end;
            }
        }
        return json.append("]").toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
