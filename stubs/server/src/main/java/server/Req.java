/*
 * Part of the stand-in for the app's backend server (which can't be had): one parsed request.
 * Parameters are merged from the query string, an urlencoded or multipart form and a JSON body.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** One uploaded file part of a multipart body. */
    static final class Part {
        String name, fileName, type;
        byte[] data;
    }

    /** A reply that is not enveloped JSON: HTML, files, or JSON with a fixed status. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    final String method, path, host;
    final Map<String, String> p = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    final List<String> tickets = new ArrayList<>();
    JsonElement json;
    String raw = "";
    long uid;              // the user of a valid ticket, 0 when none
    String setTicket;      // a ticket to send back as a cookie

    Req(HttpExchange ex, String path) throws IOException {
        this.method = ex.getRequestMethod();
        this.path = path;
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "localhost" : h;
        form(ex.getRequestURI().getRawQuery());
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String c : line.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("ticket") && !kv[1].isEmpty()) tickets.add(kv[1]);
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.startsWith("multipart/")) {
            multipart(body, ct);
            return;
        }
        raw = new String(body, StandardCharsets.UTF_8);
        String t = raw.trim();
        if (ct.contains("json") || t.startsWith("{") || t.startsWith("[")) {
            try {
                json = JsonParser.parseString(t);
            } catch (RuntimeException e) {
                json = null;
            }
            if (json != null && json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonNull()) continue;
                    p.putIfAbsent(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
                return;
            }
            if (json != null) {
                p.putIfAbsent("json", t);
                return;
            }
        }
        form(raw);
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.putIfAbsent(dec(k), dec(v));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void multipart(byte[] b, String ct) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2;   // the CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            Part part = new Part();
            for (String line : head.split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition")) {
                    part.name = attr(line, "name");
                    part.fileName = attr(line, "filename");
                } else if (low.startsWith("content-type")) {
                    part.type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            part.data = data;
            if (part.fileName != null) files.add(part);
            else if (part.name != null) p.putIfAbsent(part.name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The first non-empty value among the given parameter names, or "". */
    String s(String... names) {
        for (String n : names) {
            String v = p.get(n);
            if (v != null && !v.isEmpty() && !v.equals("null")) return v;
        }
        return "";
    }

    long l(long def, String... names) {
        String v = s(names);
        try {
            return v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    int i(int def, String... names) {
        return (int) l(def, names);
    }

    double d(double def, String... names) {
        try {
            String v = s(names);
            return v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean has(String name) {
        return p.containsKey(name);
    }

    /** A JSON value sent as a named parameter, as the whole body, or in any parameter. */
    JsonElement jsonParam(boolean array, String... names) {
        List<String> cands = new ArrayList<>();
        for (String n : names) if (p.containsKey(n)) cands.add(p.get(n));
        cands.addAll(p.values());
        for (String c : cands) {
            String t = c == null ? "" : c.trim();
            if (!(array ? t.startsWith("[") : t.startsWith("{"))) continue;
            try {
                return JsonParser.parseString(t);
            } catch (RuntimeException ignored) {
            }
        }
        if (json != null && (array ? json.isJsonArray() : json.isJsonObject())) return json;
        return array ? new com.google.gson.JsonArray() : new JsonObject();
    }

    /** The uploaded files, each with the first name among those given or any file. */
    Part file(String... names) {
        for (String n : names) for (Part f : files) if (n.equals(f.name)) return f;
        return files.isEmpty() ? null : files.get(0);
    }

    String base() {
        return "http://" + host;
    }
}
