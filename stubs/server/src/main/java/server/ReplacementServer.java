/*
 * Stand-in for the app's backend server, which can't be had. It serves the app's HTTP API
 * (accounts, login tickets, profiles, pictures, circle posts, comments, likes, follows, topics,
 * contests, stories, wallpapers, search, gifts and coins, uploads, statistics), the stock-image
 * API, search tips, the chat user lookup and picture search for the visual-search stand-in, all
 * at one root on this machine. Data lives in memory, seeded from seed.json; uploaded files go to
 * a temp dir and are served back under /files/. SMS codes are written to stdout.
 *
 * Start in-process with ReplacementServer.start(port) (stop() ends it), or run main with the
 * port as the only argument (default 8090).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {

    static volatile ReplacementServer last;
    private static final Gson OUT = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Api.Handler> routes = new HashMap<>();
    private final Map<String, java.util.LinkedList<Object>> next = new HashMap<>();
    private final Map<String, java.util.concurrent.CountDownLatch> holds = new java.util.concurrent.ConcurrentHashMap<>();
    final Store store;

    private ReplacementServer(int port) throws IOException {
        Path dir = Files.createTempDirectory("replacement-server");
        store = new Store(dir);
        new UserApi(store).register(routes);
        new FeedApi(store).register(routes);
        new InfoApi(store).register(routes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one); it runs until stop(). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        last = s;
        return s;
    }

    /** Stops serving and removes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.walk(store.dir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Marks every login ticket as expired. */
    public static void expireAllTickets() {
        ReplacementServer s = last;
        if (s == null) return;
        synchronized (s.store) {
            for (Rec t : s.store.tickets.values()) t.put("expired", true);
        }
    }

    /** A request to the path (e.g. "articleSys/baseInfo") fails with a server error (HTTP 500); answers set for a path go out in turn, one a request. */
    public static void failNext(String path) {
        answerNext(path, new Req.Reply(500, "application/json; charset=utf-8",
                OUT.toJson(Api.fail(500, "server error")).getBytes(StandardCharsets.UTF_8)));
    }

    /** A request to the path is answered as a success that carries no data (in turn, as with failNext). */
    public static void emptyNext(String path) {
        answerNext(path, Api.ok(null));
    }

    /** Requests to the path wait until release(path), as over a slow network. */
    public static void hold(String path) {
        ReplacementServer s = last;
        if (s != null) s.holds.put(path, new java.util.concurrent.CountDownLatch(1));
    }

    /** Lets the held requests to the path be answered. */
    public static void release(String path) {
        ReplacementServer s = last;
        java.util.concurrent.CountDownLatch held = s == null ? null : s.holds.remove(path);
        if (held != null) held.countDown();
    }

    private static void answerNext(String path, Object reply) {
        ReplacementServer s = last;
        if (s == null) return;
        synchronized (s.store) {
            s.next.computeIfAbsent(path, k -> new java.util.LinkedList<>()).add(reply);
        }
    }

    /** The SMS code last sent to a phone (for register "reg", reset password "pwd" or login "login"), or null. */
    public static String lastSmsCode(String phone, String purpose) {
        ReplacementServer s = last;
        if (s == null) return null;
        synchronized (s.store) {
            Rec r = s.store.sms.get(phone + "|" + purpose);
            return r == null ? null : r.s("code");
        }
    }

    /** The texts of the statistics files uploaded so far, oldest first. */
    public static java.util.List<String> statisticsFiles() throws IOException {
        java.util.List<String> out = new java.util.ArrayList<>();
        ReplacementServer s = last;
        if (s == null) return out;
        synchronized (s.store) {
            for (Rec r : s.store.stats)
                out.add(new String(Files.readAllBytes(s.store.dir.resolve(r.s("url").substring(7))), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** The ids reported so far of one kind ("user", "image", "video" or "article"), oldest first. */
    public static java.util.List<Long> reported(String kind) {
        java.util.List<Long> out = new java.util.ArrayList<>();
        ReplacementServer s = last;
        if (s == null) return out;
        synchronized (s.store) {
            for (Rec r : s.store.reports) if (r.s("kind").equals(kind)) out.add(r.l("targetId"));
        }
        return out;
    }

    /** Adds copies of a picture (same owner, file, title and tags), newer than all others, as if uploaded again. */
    public static void copyPicture(long imageId, int copies) {
        ReplacementServer s = last;
        if (s == null) return;
        synchronized (s.store) {
            Rec i = s.store.image(imageId);
            for (int k = 0; k < copies; k++)
                s.store.newImage(s.store.id(), i.l("userId"), i.s("url"), i.i("width"), i.i("height"), s.store.now())
                        .with("title", i.s("title")).with("tag", i.s("tag"));
        }
    }

    /** Adds copies of an article (same category, title and content), newer than all others, as if published again. */
    public static void copyArticle(long articleId, int copies) {
        ReplacementServer s = last;
        if (s == null) return;
        synchronized (s.store) {
            Rec a = s.store.article(articleId);
            for (int k = 0; k < copies; k++) {
                Rec c = new Rec();
                c.putAll(a);
                s.store.articles.add(c.with("id", s.store.id()).with("creatTime", s.store.now()));
            }
        }
    }

    /** Publishes a new version of the app, as its operator would: the version check then offers this file. */
    public static void publishVersion(String version, byte[] apk) throws IOException {
        ReplacementServer s = last;
        if (s == null) return;
        synchronized (s.store) {
            String name = "gallery-" + version + ".apk";
            Path dir = s.store.dir.resolve("apk");
            Files.createDirectories(dir);
            Files.write(dir.resolve(name), apk);
            s.store.seed.rec("version").with("latest", version).with("apk", "files/apk/" + name);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("[replacement-server] listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private Api.Handler route(String path) {
        Api.Handler h = routes.get(path);
        if (h != null) return h;
        for (Map.Entry<String, Api.Handler> e : routes.entrySet()) {
            String k = e.getKey();
            if (k.endsWith("/*") && path.startsWith(k.substring(0, k.length() - 1)) && path.length() > k.length() - 1) return e.getValue();
        }
        return routes.get("*");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
        Req r = null;
        Object out;
        try {
            if (path.startsWith("files/")) {
                out = file(path);
            } else {
                r = new Req(ex, path);
                java.util.concurrent.CountDownLatch held = holds.get(path);
                if (held != null) held.await();
                synchronized (store) {
                    r.uid = store.ticketUser(r.tickets);
                    Api.Handler h = route(path);
                    if (next.containsKey(path) && !next.get(path).isEmpty()) out = next.get(path).remove();
                    else if (h == null) out = new Req.Reply(404, "application/json; charset=utf-8",
                            "{\"success\":false,\"code\":404,\"msg\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
                    else if (path.endsWith(".user") && (r.uid == 0 || store.user(r.uid) == null))
                        out = Api.fail(Api.TICKET_INVALID, "登录已失效，请重新登录");
                    else out = h.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Req.Reply(500, "application/json; charset=utf-8",
                    OUT.toJson(Api.fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        Req.Reply reply = out instanceof Req.Reply ? (Req.Reply) out
                : new Req.Reply(200, "application/json; charset=utf-8", OUT.toJson(out).getBytes(StandardCharsets.UTF_8));
        byte[] body = reply.body;
        if (r != null && (reply.type.contains("json") || reply.type.contains("html")))
            body = absolute(new String(body, StandardCharsets.UTF_8), r.base()).getBytes(StandardCharsets.UTF_8);
        if (r != null && r.setTicket != null)
            ex.getResponseHeaders().add("Set-Cookie", "ticket=" + r.setTicket + "; Domain=gallery.example; Path=/");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }

    /** Stored URLs of this server's files are host-free; the reply names the host the caller used. */
    private static String absolute(String s, String base) {
        return s.replace("\"/files/", "\"" + base + "/files/").replace(",/files/", "," + base + "/files/");
    }

    private Req.Reply file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.matches("jpe?g") ? "image/jpeg"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("html") ? "text/html; charset=utf-8" : "application/octet-stream";
        if (path.startsWith("files/seed/") && ext.matches("png|gif|jpe?g")) {
            String base = path.substring(11, path.lastIndexOf('.'));
            if (!store.pictures.contains(base))
                return new Req.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return new Req.Reply(200, type, Store.seedPicture(base, ext.equals("gif") ? "gif" : ext.equals("png") ? "png" : "jpg"));
        }
        Path p = store.dir.resolve(path.substring(6)).normalize();
        if (!p.startsWith(store.dir) || !Files.isRegularFile(p))
            return new Req.Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        return new Req.Reply(200, type, Files.readAllBytes(p));
    }
}
