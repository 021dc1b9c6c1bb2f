// Stand-in for the app's back-end server: HTTP/1.1 front end that takes the proxy-form requests the app sends.
package recruitserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on 127.0.0.1. The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=port), so request lines arrive as
 * {@code POST http://appcom.example?ver=..&apiname=x HTTP/1.1}; origin-form lines work as well.
 */
public final class RecruitServer {
    private static RecruitServer running;

    private final ServerSocket socket;
    // a thread per connection: keep-alive connections each hold theirs until the client closes them
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final java.util.Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();
    final Backend backend;

    private RecruitServer(int port, File seed) throws IOException {
        backend = new Backend(seed);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "recruitserver-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server (port 0 = any free port) with the seed file found by {@link #seedFile()}; returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        running = new RecruitServer(port, seedFile());
        return running.socket.getLocalPort();
    }

    /** Starts it and points this JVM's HTTP proxy setting at it, which is how the app reaches it. */
    public static synchronized int startAsProxy() throws IOException {
        int port = start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static synchronized void stop() {
        if (running == null) return;
        try {
            running.socket.close();
        } catch (IOException ignored) {
        }
        running.pool.shutdownNow();
        for (Socket s : running.open) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        running = null;
    }

    public static synchronized int port() {
        return running == null ? -1 : running.socket.getLocalPort();
    }

    /** The SMS code last issued for a phone number (also printed to stdout), or null. */
    public static synchronized String lastSmsCode(String mobile) {
        return running == null ? null : running.backend.smsCode(mobile);
    }

    /** A copy of one table of the server's state (e.g. "scan_logins"), rows as they stand now; for tests. */
    public static synchronized java.util.List<java.util.Map<String, Object>> rows(String table) {
        if (running == null) return new java.util.ArrayList<>();
        synchronized (running.backend) {
            java.util.List<java.util.Map<String, Object>> out = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> row : running.backend.L(table)) out.add(new java.util.LinkedHashMap<>(row));
            return out;
        }
    }

    /** The company record of the server's state, live (a test may also set a seed value in it before the app reads it). */
    public static synchronized java.util.Map<String, Object> company() {
        return running == null ? new java.util.LinkedHashMap<>() : running.backend.co();
    }

    /** One top-level entry of the server's state, live (e.g. "person_templates"); for tests. */
    public static synchronized Object state(String key) {
        return running == null ? null : running.backend.st.get(key);
    }

    /** Seed data: -Drecruitserver.seed, else stubs/server/seed.json below the working directory or one of its parents. */
    static File seedFile() {
        String p = System.getProperty("recruitserver.seed");
        if (p != null && !p.isEmpty()) return new File(p);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/seed.json");
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("seed.json not found; set -Drecruitserver.seed=<path>");
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) System.setProperty("recruitserver.seed", args[1]);
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("recruitserver listening on 127.0.0.1:" + port);
        System.out.println("port=" + port);
        System.out.flush();
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException | RuntimeException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        open.add(s);
        try (Socket c = s) {
            c.setSoTimeout(60000);
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int k = h.indexOf(':');
                    if (k > 0) headers.put(h.substring(0, k).trim().toLowerCase(Locale.ROOT), h.substring(k + 1).trim());
                }
                // method SP target SP version; the target may hold raw spaces, so split at the ends
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) return;
                String method = line.substring(0, a), target = line.substring(a + 1, b), version = line.substring(b + 1);
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                String host = headers.getOrDefault("host", "");
                String rest = target;
                int sch = target.indexOf("://");
                if (sch > 0 && sch < 8) {
                    rest = target.substring(sch + 3);
                    int e = 0;
                    while (e < rest.length() && rest.charAt(e) != '/' && rest.charAt(e) != '?') e++;
                    host = rest.substring(0, e);
                    rest = rest.substring(e);
                }
                int q = rest.indexOf('?');
                String path = q < 0 ? rest : rest.substring(0, q);
                String query = q < 0 ? "" : rest.substring(q + 1);
                int colon = host.indexOf(':');
                if (colon >= 0) host = host.substring(0, colon);
                Backend.Reply r;
                try {
                    r = backend.handle(method, host, path, query, headers.getOrDefault("content-type", ""), body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = Backend.Reply.text(500, "text/plain", "server error: " + e);
                }
                boolean close = "close".equalsIgnoreCase(headers.get("connection")) || version.endsWith("1.0");
                String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : r.status == 404 ? " Not Found" : " Error") + "\r\n"
                        + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\n"
                        + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                if (!"HEAD".equals(method)) out.write(r.body);
                out.flush();
                if (close) return;
            }
        } catch (IOException ignored) {
            // client went away or idled out
        } finally {
            open.remove(s);
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            while (true) {
                String sz = readLine(in);
                if (sz == null) break;
                int semi = sz.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? sz : sz.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) { /* trailers */ }
                    break;
                }
                bo.write(readN(in, n));
                readLine(in);
            }
            return bo.toByteArray();
        }
        String len = headers.get("content-length");
        return len == null ? new byte[0] : readN(in, Integer.parseInt(len.trim()));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("short body");
            off += r;
        }
        return b;
    }

    /** One CRLF- (or LF-) terminated line decoded as UTF-8 (the app sends raw Chinese text in URLs); null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            bo.write(c);
        }
        if (c < 0 && bo.size() == 0) return null;
        byte[] b = bo.toByteArray();
        int n = b.length > 0 && b[b.length - 1] == '\r' ? b.length - 1 : b.length;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    /** Lenient x-www-form-urlencoded / query parsing: raw UTF-8 and stray '%' are kept as they are. */
    static Map<String, String> parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int e = pair.indexOf('=');
            String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
            into.put(decode(k), decode(v));
        }
        return into;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readFile(File f) throws IOException {
        return Files.readAllBytes(f.toPath());
    }
}
