/*
 * A stand-in for the app's own server (http://service.example/app/), which cannot be had here.
 * It listens on 127.0.0.1:80 (a hosts file maps service.example there) and answers the paths the
 * app's URLs name: the lists product_list.php (sounds), product_list2.php (categories) and
 * product_list3.php (apps), the forms isUser.php, isPay.php, pay.php and paymentLog.php, and the
 * sound files (sounds/, samples/) and pictures (images/) the lists point to. Every answer is
 * computed from the request and stubs/host/appserver/catalog.txt, which each start() reads afresh;
 * users' points and purchases live in memory for the lifetime of that server.
 * Plain Java 17 only (com.sun.net.httpserver): it runs inside the Robolectric test JVM.
 */
package appserver;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class AppServer {

    public static final String BASE_URL = "http://service.example/app/";
    static final Path CATALOG = Path.of("stubs/host/appserver/catalog.txt");

    record Sound(String id, String price, String category, String newYn, String title, String singer) {
        String file() {
            return id + "_" + title.replaceAll("[^A-Za-z0-9]", "") + ".mp3";
        }
    }

    record Category(String code, String name, String picture) {}

    record App(String title, String picture, String pkg, String activity) {}

    private final List<Sound> sounds = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<App> apps = new ArrayList<>();
    private final Map<String, Integer> colours = new HashMap<>(); // picture file -> RGB
    private int startingPoints;
    private final Map<String, Integer> points = new HashMap<>(); // user_id -> balance
    private final Set<String> purchases = new HashSet<>(); // user_id + TAB + sound id
    private HttpServer server;
    private ExecutorService executor;

    private AppServer() {}

    /** Loads the catalog and serves it on 127.0.0.1:80; throws UncheckedIOException on failure. */
    public static AppServer start() {
        AppServer s = new AppServer();
        try {
            s.load(Files.readAllLines(CATALOG, UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + CATALOG.toAbsolutePath(), e);
        }
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:80", e);
        }
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "appserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** Stops at once, freeing the port for a later start(). */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return BASE_URL;
    }

    private void load(List<String> lines) {
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t"); // trailing empty fields (a left-out singer) are dropped
            int need = Map.of("points", 2, "category", 5, "sound", 6, "app", 6).getOrDefault(f[0], 99);
            if (f.length < need || f[0].equals("sound") && !f[1].matches("\\d{5}")) {
                throw new IllegalArgumentException("catalog.txt: bad line: " + line);
            }
            switch (f[0]) {
                case "points" -> startingPoints = Integer.parseInt(f[1]);
                case "category" -> {
                    categories.add(new Category(f[1], f[2], f[3]));
                    colours.put(f[3], Integer.parseInt(f[4], 16));
                }
                case "sound" -> sounds.add(new Sound(f[1], f[2], f[3], f[4], f[5], f.length > 6 ? f[6] : ""));
                default -> {
                    apps.add(new App(f[1], f[2], f[4], f[5]));
                    colours.put(f[2], Integer.parseInt(f[3], 16));
                }
            }
        }
    }

    // ---- requests ----

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            Map<String, String> q = new HashMap<>();
            params(x.getRequestURI().getRawQuery(), q);
            params(new String(x.getRequestBody().readAllBytes(), UTF_8), q);
            String path = x.getRequestURI().getPath();
            String name = path.startsWith("/app/") ? path.substring(5) : "";
            String user = q.getOrDefault("user_id", ""), id = q.getOrDefault("id", "");
            switch (name) {
                case "product_list.php" -> json(x, page(soundRows(q), q));
                case "product_list2.php" -> json(x, page(categories.stream().map(c -> row(
                        "category_code", c.code(), "category_name", c.name(),
                        "category_image", BASE_URL + "images/" + c.picture())).toList(), q));
                case "product_list3.php" -> json(x, page(apps.stream().map(a -> row(
                        "ptitle", a.title(), "album_photo", BASE_URL + "images/" + a.picture(),
                        "link_url", a.pkg(), "tag", a.activity())).toList(), q));
                case "isUser.php" -> json(x, row("user_yn", "Y", "user_id", user,
                        "point", String.valueOf(balance(user)), "result", "Y"));
                case "isPay.php" -> json(x, row("pay_yn", yn(hasPaid(user, id))));
                case "pay.php" -> json(x, row("result", yn(pay(user, id, price(q.get("price"), id)))));
                case "paymentLog.php" -> json(x, row("result", yn(credit(user, number(q.get("price"), -1)))));
                default -> file(x, name);
            }
        }
    }

    private List<Map<String, String>> soundRows(Map<String, String> q) {
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String code = q.getOrDefault("category_code", "").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Sound s : sounds) {
            boolean found = s.title().toLowerCase(Locale.ROOT).contains(search)
                    || s.singer().toLowerCase(Locale.ROOT).contains(search);
            if (found && (code.isEmpty() || code.equals(s.category()))) {
                rows.add(row("id", s.id(), "price", s.price(), "ptitle", s.title(), "psinger", s.singer(),
                        "new_yn", s.newYn(), "pfile_download", s.file(),
                        "download_url", BASE_URL + "sounds/" + s.file(),
                        "sample_url", BASE_URL + "samples/" + s.file(), "category_code", s.category()));
            }
        }
        return rows;
    }

    /** The envelope of every list: page npage (the last one given) of pagesize rows (absent: all). */
    private static Map<String, Object> page(List<Map<String, String>> rows, Map<String, String> q) {
        long size = number(q.get("pagesize"), 0), npage = number(q.get("npage"), 0);
        if (size <= 0) size = Integer.MAX_VALUE;
        if (npage <= 0) npage = 1;
        int from = (int) Math.min(rows.size(), (npage - 1) * size);
        int to = (int) Math.min(rows.size(), from + size);
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("total_count", String.valueOf(rows.size()));
        envelope.put("end_yn", yn(to >= rows.size()));
        envelope.put("list", rows.subList(from, to));
        return envelope;
    }

    private void file(HttpExchange x, String name) throws IOException {
        for (Sound s : sounds) {
            int n = Integer.parseInt(s.id());
            if (name.equals("sounds/" + s.file())) { send(x, 200, "audio/mpeg", mp3(8 + n % 8)); return; }
            if (name.equals("samples/" + s.file())) { send(x, 200, "audio/mpeg", mp3(3 + n % 3)); return; }
        }
        Integer colour = name.startsWith("images/") ? colours.get(name.substring(7)) : null;
        if (colour != null) send(x, 200, "image/png", png(colour));
        else send(x, 404, "text/plain; charset=UTF-8", ("not found: " + x.getRequestURI().getPath()).getBytes(UTF_8));
    }

    // ---- users ----

    private synchronized int balance(String user) {
        return points.computeIfAbsent(user, u -> startingPoints);
    }

    private synchronized boolean hasPaid(String user, String id) {
        return purchases.contains(user + "\t" + id);
    }

    private synchronized boolean pay(String user, String id, long price) {
        int have = balance(user);
        if (price < 0 || price > have) return false;
        points.put(user, have - (int) price);
        purchases.add(user + "\t" + id);
        return true;
    }

    private synchronized boolean credit(String user, long amount) {
        if (amount < 0 || amount > Integer.MAX_VALUE - balance(user)) return false;
        points.put(user, balance(user) + (int) amount);
        return true;
    }

    /** The form's price, or the catalog price of the sound when the form gives none. */
    private long price(String given, String id) {
        long price = number(given, -1);
        for (Sound s : sounds) if (price < 0 && s.id().equals(id)) price = number(s.price(), -1);
        return price;
    }

    // ---- helpers ----

    private static void params(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String yn(boolean b) {
        return b ? "Y" : "N";
    }

    private static Map<String, String> row(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static void json(HttpExchange x, Map<String, ?> body) throws IOException {
        StringBuilder sb = new StringBuilder();
        write(sb, body);
        send(x, 200, "application/json; charset=UTF-8", sb.toString().getBytes(UTF_8));
    }

    /** Writes maps, lists and strings as JSON; everything outside printable ASCII as \\uXXXX. */
    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            m.forEach((k, val) -> {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, k);
                sb.append(':');
                write(sb, val);
            });
            sb.append('}');
        } else if (v instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : String.valueOf(v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length); // sets Content-Length (bodies are never empty)
        x.getResponseBody().write(body);
    }

    /** Silent MPEG-1 Layer III: frames of 104 bytes (32 kbit/s, 44.1 kHz, mono), header then zeros. */
    private static byte[] mp3(int frames) {
        byte[] b = new byte[frames * 104];
        for (int i = 0; i < b.length; i += 104) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = (byte) 0x10;
            b[i + 3] = (byte) 0xC4;
        }
        return b;
    }

    /** A 24x24 PNG of one colour (8-bit RGB). */
    private static byte[] png(int rgb) {
        int side = 24, stride = 1 + 3 * side;
        byte[] raw = new byte[side * stride];
        for (int i = 0; i < raw.length; i++) {
            int col = i % stride; // column 0 is the row's filter byte: 0, none
            if (col > 0) raw[i] = (byte) (rgb >> (8 * (2 - (col - 1) % 3)));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] zipped = new byte[raw.length + 64];
        int zippedLength = deflater.deflate(zipped);
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // width, height, bit depth 8, colour type RGB, deflate, no filter, no interlace
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put(new byte[] {8, 2, 0, 0, 0}).array(), 13);
        chunk(png, "IDAT", zipped, zippedLength);
        chunk(png, "IEND", new byte[0], 0);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data, int length) {
        byte[] name = type.getBytes(US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data, 0, length);
        png.writeBytes(ByteBuffer.allocate(4).putInt(length).array());
        png.writeBytes(name);
        png.write(data, 0, length);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
