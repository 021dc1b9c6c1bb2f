// Stand-in for the app's back-end server: in-memory state loaded from seed.json, request routing, shared helpers.
package recruitserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Backend {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** An HTTP reply. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An API result: the {success, code, msg, data[, page, time]} envelope. */
    static final class R {
        boolean success;
        int code;
        String msg = "";
        Object data;
        Map<String, Object> page;
        String time;

        R msg(String m) {
            msg = m;
            return this;
        }

        R data(Object d) {
            data = d;
            return this;
        }
    }

    /** One API call: merged query + form parameters, the session, the uploaded file if any. */
    final class Call {
        final String api, host;
        final Map<String, String> p;
        final Session s;
        final byte[] file;

        Call(String api, String host, Map<String, String> p, Session s, byte[] file) {
            this.api = api;
            this.host = host;
            this.p = p;
            this.s = s;
            this.file = file;
        }

        String p(String k) {
            String v = p.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** Comma list with empty items (trailing commas, "null") dropped. */
        List<String> list(String k) {
            List<String> l = new ArrayList<>();
            for (String x : p(k).split(",")) if (!x.trim().isEmpty() && !"null".equals(x.trim())) l.add(x.trim());
            return l;
        }

        Map<String, Object> acct() {
            return s == null ? null : find("accounts", "account_id", s.accountId);
        }
    }

    static final class Session {
        final String token;
        String personId, accountId;

        Session(String token, String personId, String accountId) {
            this.token = token;
            this.personId = personId;
            this.accountId = accountId;
        }
    }

    interface H {
        R run(Call c);
    }

    /** level: 'P' public (no login), 'U' any logged-in user, 'C' a login bound to the company. */
    static final class Api {
        final char level;
        final H h;

        Api(char level, H h) {
            this.level = level;
            this.h = h;
        }
    }

    final Map<String, Object> st;
    final Map<String, Api> apis = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final SecureRandom rnd = new SecureRandom();
    long seq = 10000;

    @SuppressWarnings("unchecked")
    Backend(File seed) throws IOException {
        String text = new String(RecruitServer.readFile(seed), StandardCharsets.UTF_8);
        st = (Map<String, Object>) resolveTimes(Json.parse(text));
        Apis.register(this);
        Pages.register(this);
    }

    /** Seed strings "@-3d", "@+20d", "@-5h", "@-30m" become absolute times relative to now. */
    @SuppressWarnings("unchecked")
    static Object resolveTimes(Object v) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) e.setValue(resolveTimes(e.getValue()));
        } else if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int k = 0; k < l.size(); k++) l.set(k, resolveTimes(l.get(k)));
        } else if (v instanceof String) {
            Matcher m = Pattern.compile("@([+-]\\d+)([dhm])").matcher((String) v);
            if (m.matches()) {
                long n = Long.parseLong(m.group(1));
                LocalDateTime t = LocalDateTime.now();
                t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
                return t.withNano(0).format(DT);
            }
        }
        return v;
    }

    void on(String name, char level, H h) {
        apis.put(name, new Api(level, h));
    }

    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    // ------------------------------------------------------------------ routing

    synchronized Reply handle(String method, String host, String path, String query, String contentType, byte[] body) {
        Map<String, String> p = RecruitServer.parseForm(query, new LinkedHashMap<>());
        byte[] file = null;
        String ct = contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            file = multipart(contentType, body, p);
        } else if (body.length > 0) {
            RecruitServer.parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        String h = host.isEmpty() ? "appcom.example" : host;
        if (path.startsWith("/img/")) return image(path.substring(5));
        if (path.startsWith("/files/")) return Reply.text(200, "application/octet-stream", "stand-in file " + path.substring(7));
        if (path.startsWith("/activity/UploadImages")) {
            return api(new Call(p.getOrDefault("type", "upload"), h, p, session(p), file), "upload");
        }
        if (path.startsWith("/appcom") || path.startsWith("/h5")) {
            return Pages.page(this, method, new Call(p.getOrDefault("apiname", ""), h, p, session(p), file));
        }
        String name = p.getOrDefault("apiname", "");
        if (name.isEmpty()) return Reply.text(404, "text/plain; charset=utf-8", "no apiname in " + host + path);
        return api(new Call(name, h, p, session(p), file), name);
    }

    Session session(Map<String, String> p) {
        String t = p.get("token");
        return t == null ? null : sessions.get(t);
    }

    Reply api(Call c, String name) {
        Api a = apis.get(name);
        if (a == null && c.file != null) a = apis.get("upload"); // H5 upload tags name their own api
        R r;
        if (a == null) {
            r = fail("接口" + name + "不存在");
        } else if (a.level != 'P' && c.s == null) {
            r = fail("登录已过期,请重新登录");
            r.code = -3;
        } else if (a.level == 'C' && (c.acct() == null)) {
            r = fail("您还没有绑定企业账号");
        } else {
            r = a.h.run(c);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", r.success);
        out.put("code", r.code);
        out.put("msg", r.msg);
        out.put("data", r.data == null ? (r.success ? new LinkedHashMap<>() : new ArrayList<>()) : r.data);
        if (r.page != null) out.put("page", r.page);
        if (r.time != null) out.put("time", r.time);
        String json = Json.write(out);
        if (!Boolean.getBoolean("recruitserver.quiet")) System.out.println("[recruitserver] " + name + " " + c.p + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        return Reply.text(200, "application/json; charset=utf-8", json);
    }

    /** Keeps the form fields of a multipart body in p and returns the first file part's bytes. */
    static byte[] multipart(String contentType, byte[] body, Map<String, String> p) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = contentType.substring(bi + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) next = body.length;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            String name = nm.find() ? nm.group(1) : "";
            if (head.contains("filename=")) {
                if (file == null) file = part;
            } else {
                p.put(name, new String(part, StandardCharsets.UTF_8));
            }
            pos = next < body.length ? next : -1;
        }
        return file;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int k = Math.max(0, from); k <= a.length - b.length; k++) {
            for (int j = 0; j < b.length; j++) if (a[k + j] != b[j]) continue outer;
            return k;
        }
        return -1;
    }

    Reply image(String name) {
        byte[] b = files.get(name);
        if (b == null) {
            Object colour = om(st.get("images")).get(name);
            if (colour == null) return Reply.text(404, "text/plain", "no image " + name);
            b = png(96, 96, Integer.parseInt(colour.toString(), 16));
            files.put(name, b);
        }
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
    }

    /** A solid-colour RGB PNG (plain placeholder art), encoded without AWT. */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[k++] = (byte) (rgb >> 16);
                raw[k++] = (byte) (rgb >> 8);
                raw[k++] = (byte) rgb;
            }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    // ------------------------------------------------------------------ replies

    static R ok(Object data) {
        R r = new R();
        r.success = true;
        r.data = data;
        return r;
    }

    static R fail(String msg) {
        R r = new R();
        r.code = 0;
        r.msg = msg;
        return r;
    }

    static R fail(int code, String msg) {
        R r = fail(msg);
        r.code = code;
        return r;
    }

    /**
     * A paged list: rows created after the page-1 snapshot (updateflag = the page-1 "time") are left out,
     * so later pages stay stable. wrap turns the projected page rows into "data".
     */
    R paged(Call c, List<Map<String, Object>> rows, String timeKey, Function<Map<String, Object>, Object> proj,
            Function<List<Object>, Object> wrap) {
        int no = Math.max(1, c.i("page_pageno", 1));
        int size = c.i("page_pagesize", 15);
        if (size <= 0) size = 15;
        long snap = nowSecs();
        if (c.p("updateflag").matches("\\d+")) snap = Long.parseLong(c.p("updateflag"));
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> row : rows) if (timeKey == null || secs(s(row, timeKey)) <= snap) kept.add(row);
        List<Object> out = new ArrayList<>();
        for (int k = (no - 1) * size; k < Math.min(kept.size(), no * size); k++) out.add(proj.apply(kept.get(k)));
        R r = ok(wrap.apply(out));
        r.page = m("page_isnextpage", no * size < kept.size(), "page_pageno", String.valueOf(no),
                "page_pagesize", String.valueOf(size), "page_total", String.valueOf(kept.size()));
        r.time = String.valueOf(snap);
        return r;
    }

    // ------------------------------------------------------------------ data helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> om(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> ol(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> L(String key) {
        Object o = st.get(key);
        if (!(o instanceof List)) {
            o = new ArrayList<>();
            st.put(key, o);
        }
        return (List<Map<String, Object>>) o;
    }

    Map<String, Object> co() {
        return om(st.get("company"));
    }

    Map<String, Object> find(String list, String key, String val) {
        if (val == null || val.isEmpty()) return null;
        for (Map<String, Object> r : L(list)) if (val.equals(s(r, key))) return r;
        return null;
    }

    List<Map<String, Object>> where(String list, Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : L(list)) if (f.test(r)) out.add(r);
        return out;
    }

    static String s(Map<String, Object> m, String k) {
        if (m == null) return "";
        Object v = m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    static double d(Map<String, Object> m, String k) {
        try {
            return Double.parseDouble(s(m, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int n(Map<String, Object> m, String k) {
        return (int) d(m, k);
    }

    /** Stores a number, kept integral when it is. */
    static void put(Map<String, Object> m, String k, double v) {
        if (v == Math.rint(v)) m.put(k, (long) v);
        else m.put(k, Math.round(v * 100) / 100.0);
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    String id() {
        return String.valueOf(++seq);
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String img(Call c, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return "http://" + c.host + path;
    }

    // ------------------------------------------------------------------ time helpers

    static String now() {
        return LocalDateTime.now().withNano(0).format(DT);
    }

    static long nowSecs() {
        return System.currentTimeMillis() / 1000;
    }

    static String plus(String base, long minutes) {
        return parse(base).plusMinutes(minutes).format(DT);
    }

    static LocalDateTime parse(String t) {
        try {
            if (t.length() == 10) t = t + " 00:00:00";
            if (t.length() == 16) t = t + ":00";
            return LocalDateTime.parse(t, DT);
        } catch (RuntimeException e) {
            return LocalDateTime.now().withNano(0);
        }
    }

    static long secs(String t) {
        if (t == null || t.isEmpty()) return 0;
        if (t.matches("\\d+")) return Long.parseLong(t);
        return parse(t).atZone(ZONE).toEpochSecond();
    }

    /** "刚刚" / "n分钟前" / "n小时前" / "n天前" / the date. */
    static String ago(String t) {
        if (t == null || t.isEmpty()) return "";
        long d = nowSecs() - secs(t);
        if (d < 60) return "刚刚";
        if (d < 3600) return d / 60 + "分钟前";
        if (d < 86400) return d / 3600 + "小时前";
        if (d < 86400 * 30) return d / 86400 + "天前";
        return t.substring(0, 10);
    }

    static String day(String t) {
        return t == null || t.length() < 10 ? "" : t.substring(0, 10);
    }

    static String shortTime(String t) {
        return t == null || t.length() < 16 ? "" : t.substring(5, 16);
    }

    static String distance(String x1, String y1, String x2, String y2) {
        try {
            double lng1 = Double.parseDouble(x1), lat1 = Double.parseDouble(y1), lng2 = Double.parseDouble(x2), lat2 = Double.parseDouble(y2);
            double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
            double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            return km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
        } catch (RuntimeException e) {
            return "";
        }
    }

    static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
