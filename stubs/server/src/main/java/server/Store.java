/*
 * Part of the stand-in for the app's backend server (which can't be had): the in-memory data
 * (seeded from seed.json), login tickets, SMS codes, uploaded files on disk, and the JSON views
 * of users, images, posts and comments that every area shares.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {
    static final long DAY = 86400000L;
    static final String[] PROFILE = {"qq", "realName", "nickName", "email", "avatar", "job", "maritalStatus",
            "interest", "starSign", "bornArea", "residence", "stayArea", "introduce", "bgUrl"};
    static final Gson GSON = new Gson();
    private static final Pattern OWN_URL = Pattern.compile("^https?://[^/]+(/files/.*)$");

    final Rec seed;
    final Path dir;
    final List<Rec> users = new ArrayList<>(), images = new ArrayList<>(), posts = new ArrayList<>(),
            articles = new ArrayList<>(), events = new ArrayList<>(), orders = new ArrayList<>(),
            reports = new ArrayList<>(), uploads = new ArrayList<>(), groups = new ArrayList<>(),
            withdrawals = new ArrayList<>(), coinLog = new ArrayList<>(), promoteLog = new ArrayList<>(),
            stats = new ArrayList<>();
    final Map<String, Rec> tickets = new HashMap<>();
    final Map<String, Rec> sms = new HashMap<>();
    /** The names of the pictures the seed lists, served as generated pictures under /files/seed/. */
    final Set<String> pictures = new HashSet<>();
    private static final Set<String> PICTURE_FIELDS = Set.of("avatar", "bg", "image", "cover", "logo", "brandCover", "bgPic",
            "contentPic", "banners", "wallpapers");
    private final Map<String, int[]> colours = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis();
    private long nextId = 10000, lastTime;

    Store(Path dir) throws IOException {
        this.dir = dir;
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            seed = (Rec) Rec.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        collectPictures(seed, false);
        for (Rec s : seedRecs("users")) {
            Rec u = newUser(s.l("id"), s.s("phone"), s.s("userName"), md5(s.s("password")), at(s.d("days")));
            for (String k : PROFILE) if (s.containsKey(k)) u.put(k, s.s(k));
            u.with("avatar", img(s.s("avatar"))).with("bgUrl", s.containsKey("bg") ? img(s.s("bg")) : "")
                    .with("type", s.i("type")).with("tag", s.s("tag")).with("gender", s.i("gender"))
                    .with("coins", s.l("coins")).with("earnings", s.l("earnings"));
        }
        for (Object o : seed.list("follows")) {
            List<?> f = (List<?>) o;
            user(((Number) f.get(0)).longValue()).ids("follows").add(((Number) f.get(1)).longValue());
        }
        for (Rec s : seedRecs("posts")) {
            Rec p = newPost(s.l("id"), s.l("userId"), 1, s.s("text"), at(s.d("days")))
                    .with("topicId", s.l("topicId")).with("activityId", s.l("activityId")).with("partId", s.l("partId"))
                    .with("lat", s.d("lat")).with("lon", s.d("lon"));
            for (Object io : s.list("images")) {
                Rec i = (Rec) io;
                Rec im = newImage(i.l("id"), p.l("userId"), img(i.s("name")), i.i("w"), i.i("h"), p.l("creatTime"))
                        .with("title", i.s("title")).with("tag", tags(i.s("tag"))).with("postId", p.l("id"))
                        .with("topicId", p.l("topicId")).with("activityId", p.l("activityId")).with("partId", p.l("partId"));
                p.ids("items").add(im.l("id"));
            }
            // a seeded post was published by its author at its time, as a new one is
            events.add(new Rec().with("act", 5).with("actTime", p.l("creatTime")).with("operatorId", p.l("userId"))
                    .with("ownerId", p.l("userId")).with("kind", "post").with("targetId", p.l("id")).with("content", p.s("text")));
        }
        for (Object o : seed.list("likes")) {
            List<?> f = (List<?>) o;
            byId(((Number) f.get(1)).longValue()).ids("likes").add(((Number) f.get(0)).longValue());
        }
        for (Object o : seed.list("comments")) {
            List<?> f = (List<?>) o;
            Rec target = byId(((Number) f.get(1)).longValue());
            target.recs("comments").add(comment(((Number) f.get(0)).longValue(), f.get(2).toString(), 0, target.l("creatTime") + 3600000));
        }
        for (Rec s : seedRecs("articles")) {
            List<Rec> content = new ArrayList<>();
            for (Object co : s.list("content")) {
                Rec c = (Rec) co;
                content.add(c.containsKey("name") ? new Rec().with("url", img(c.s("name"))).with("width", c.l("width"))
                        .with("height", c.l("height")) : new Rec().with("content", c.s("content")));
            }
            Rec a = new Rec().with("id", s.l("id")).with("categoryId", s.l("categoryId")).with("userId", s.l("userId"))
                    .with("title", s.s("title")).with("subtitle", s.s("subtitle")).with("summary", s.s("summary"))
                    .with("description", s.s("summary")).with("source", s.s("source")).with("coverUrl", img(s.s("cover")))
                    .with("content", content).with("creatTime", at(s.d("days"))).with("status", 2).with("viewCount", 0);
            articles.add(a);
            newPost(id(), a.l("userId"), 2, a.s("title"), a.l("creatTime")).with("articleId", a.l("id"));
        }
        for (Rec a : seedRecs("activities")) {
            a.with("beginDate", at(a.d("begin"))).with("endDate", at(a.d("end")) + DAY - 1);
            newPost(id(), 100, 3, a.s("name"), a.l("beginDate")).with("activityId", a.l("id"));
        }
    }

    // ------------------------------------------------------------------ basics

    /** Gathers the names under the seed's picture fields; a "name" names a picture where its size goes with it. */
    private void collectPictures(Object o, boolean picture) {
        if (o instanceof Rec) {
            Rec r = (Rec) o;
            for (Map.Entry<String, Object> e : r.entrySet())
                collectPictures(e.getValue(), PICTURE_FIELDS.contains(e.getKey())
                        || (e.getKey().equals("name") && (r.containsKey("w") || r.containsKey("width"))));
        } else if (o instanceof List) {
            for (Object x : (List<?>) o) collectPictures(x, picture);
        } else if (picture && o instanceof String) {
            pictures.add((String) o);
        }
    }

    @SuppressWarnings("unchecked")
    List<Rec> seedRecs(String key) {
        List<Rec> l = new ArrayList<>();
        for (Object o : seed.list(key)) l.add((Rec) o);
        return l;
    }

    synchronized long id() {
        return nextId++;
    }

    /** The current time in ms, strictly increasing, so creation times work as paging cursors. */
    synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private long at(double days) {
        return started + (long) (days * DAY);
    }

    static String img(String name) {
        return name == null || name.isEmpty() ? "" : "/files/seed/" + name + ".png";
    }

    /** URLs that point at this server are stored host-free; replies add the caller's host. */
    static String rel(String url) {
        if (url == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String part : url.split(",", -1)) {
            Matcher m = OWN_URL.matcher(part.trim());
            if (sb.length() > 0) sb.append(',');
            sb.append(m.matches() ? m.group(1) : part.trim());
        }
        return sb.toString();
    }

    /** A picture's tags as the app writes and reads them back: each one followed by a space ("a b "). */
    static String tags(String s) {
        String t = s == null ? "" : s.trim().replaceAll("\\s+", " ");
        return t.isEmpty() ? "" : t + " ";
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean matches(String text, String kw) {
        if (kw == null || kw.trim().isEmpty()) return true;
        String t = text.toLowerCase(Locale.ROOT);
        for (String k : kw.toLowerCase(Locale.ROOT).trim().split("[\\s,]+")) if (!k.isEmpty() && t.contains(k)) return true;
        return false;
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int size = pageSize <= 0 ? 20 : Math.min(pageSize, 500);
        int from = (Math.max(pageNum, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** Items of a newest-first list created before the cursor (a creation time; <= 0 = from the top). */
    static List<Rec> before(List<Rec> newestFirst, long cursor, int size) {
        return newestFirst.stream().filter(r -> cursor <= 0 || r.l("creatTime") < cursor)
                .limit(size <= 0 ? 20 : size).collect(Collectors.toList());
    }

    static List<Rec> newest(List<Rec> l) {
        List<Rec> c = new ArrayList<>(l);
        c.sort(Comparator.comparingLong((Rec r) -> r.l("creatTime")).reversed());
        return c;
    }

    Rec find(List<Rec> l, long id) {
        for (Rec r : l) if (r.l("id") == id) return r;
        return null;
    }

    Rec user(long id) {
        return find(users, id);
    }

    Rec image(long id) {
        return find(images, id);
    }

    Rec post(long id) {
        return find(posts, id);
    }

    Rec article(long id) {
        return find(articles, id);
    }

    Rec activity(long id) {
        return find(seedRecs("activities"), id);
    }

    Rec topic(long id) {
        return find(seedRecs("topics"), id);
    }

    /** Images, posts and articles share one id space, so a bare id names one of them. */
    Rec byId(long id) {
        Rec r = image(id);
        if (r == null) r = post(id);
        return r != null ? r : article(id);
    }

    // ------------------------------------------------------------------ creation

    Rec newUser(long id, String phone, String userName, String pwd, long time) {
        Rec u = new Rec().with("id", id).with("phone", phone).with("userName", userName).with("pwd", pwd)
                .with("creatTime", time).with("gender", 0).with("birthday", 0L).with("type", 0).with("tag", "")
                .with("coins", 0L).with("earnings", 0L).with("wxOpenId", "");
        for (String k : PROFILE) u.put(k, "");
        users.add(u);
        return u;
    }

    Rec newImage(long id, long userId, String url, int w, int h, long time) {
        Rec i = new Rec().with("id", id).with("userId", userId).with("url", url).with("width", w).with("height", h)
                .with("creatTime", time).with("title", "").with("tag", "").with("open", 1).with("kind", "image")
                .with("thumbnail", "").with("md5", "").with("size", 0L).with("position", "");
        images.add(i);
        return i;
    }

    Rec newPost(long id, long userId, int type, String text, long time) {
        Rec p = new Rec().with("id", id).with("userId", userId).with("type", type).with("text", text).with("creatTime", time);
        posts.add(p);
        return p;
    }

    Rec comment(long userId, String text, long replyUserId, long time) {
        return new Rec().with("id", id()).with("userId", userId).with("comment", text)
                .with("replyUserId", replyUserId).with("time", time);
    }

    /** Records something a user did; it is a prompt for the owner and a dynamic for followers. */
    void event(int act, long operator, long owner, String kind, long targetId, String content) {
        events.add(new Rec().with("act", act).with("actTime", now()).with("operatorId", operator).with("ownerId", owner)
                .with("kind", kind).with("targetId", targetId).with("content", content == null ? "" : content));
    }

    // ------------------------------------------------------------------ tickets and SMS codes

    String issueTicket(long uid) {
        String t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tickets.put(t, new Rec().with("uid", uid).with("expired", false));
        return t;
    }

    long ticketUser(List<String> ts) {
        for (String t : ts) {
            Rec r = tickets.get(t);
            if (r != null && !r.b("expired")) return r.l("uid");
        }
        return 0;
    }

    String sendCode(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone + "|" + purpose, new Rec().with("code", code).with("time", System.currentTimeMillis()));
        System.out.println("[replacement-server] SMS to " + phone + " (" + purpose + "): code " + code);
        return code;
    }

    boolean checkCode(String phone, String purpose, String code) {
        Rec r = sms.get(phone + "|" + purpose);
        if (r == null || !r.s("code").equals(code) || System.currentTimeMillis() - r.l("time") > 600000) return false;
        sms.remove(phone + "|" + purpose);
        return true;
    }

    // ------------------------------------------------------------------ files

    /** Stores an uploaded file under the temp dir; returns its upload record (url, md5, size, width, height). */
    Rec saveUpload(Req.Part f, String folder) throws IOException {
        String name = f.fileName == null ? "" : f.fileName;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = f.type != null && f.type.startsWith("video") ? "mp4" : "jpg";
        long id = id();
        Path p = dir.resolve(folder).resolve(id + "." + ext);
        Files.createDirectories(p.getParent());
        Files.write(p, f.data);
        int w = 0, h = 0;
        try {
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(f.data));
            if (bi != null) {
                w = bi.getWidth();
                h = bi.getHeight();
            }
        } catch (Exception ignored) {
        }
        String md5;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(f.data)) sb.append(String.format("%02x", b));
            md5 = sb.toString();
        } catch (Exception e) {
            md5 = "";
        }
        Rec u = new Rec().with("id", id).with("url", "/files/" + folder + "/" + id + "." + ext).with("md5", md5)
                .with("size", (long) f.data.length).with("width", w).with("height", h).with("creatTime", now())
                .with("video", w == 0 && (ext.matches("mp4|3gp|mov|avi|mkv") || (f.type != null && f.type.startsWith("video"))));
        uploads.add(u);
        return u;
    }

    static int seedColour(String name) {
        float hue = (Math.abs(name.hashCode()) % 360) / 360f;
        return Color.HSBtoRGB(hue, 0.45f, 0.85f) & 0xffffff;
    }

    /** A small generated picture for a seed image name: its own colour with a lighter band. */
    static byte[] seedPicture(String name, String format) throws IOException {
        int c = seedColour(name);
        BufferedImage bi = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 72; y++)
            for (int x = 0; x < 96; x++) bi.setRGB(x, y, y > 52 && y < 60 ? new Color(c).brighter().getRGB() : c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, format, out);
        return out.toByteArray();
    }

    /** Mean colour of a stored picture (seed or upload), or null when it can't be read. */
    int[] colour(String url) {
        url = rel(url);
        if (colours.containsKey(url)) return colours.get(url);
        int[] rgb = null;
        try {
            BufferedImage bi = null;
            if (url.startsWith("/files/seed/")) {
                String n = url.substring(12);
                int c = seedColour(n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n);
                rgb = new int[]{c >> 16 & 255, c >> 8 & 255, c & 255};
            } else if (url.startsWith("/files/")) {
                Path p = dir.resolve(url.substring(7)).normalize();
                if (p.startsWith(dir) && Files.exists(p)) bi = ImageIO.read(p.toFile());
            }
            if (bi != null) rgb = mean(bi);
        } catch (Exception ignored) {
        }
        colours.put(url, rgb);
        return rgb;
    }

    static int[] mean(BufferedImage bi) {
        long r = 0, g = 0, b = 0, n = 0;
        int step = Math.max(1, Math.max(bi.getWidth(), bi.getHeight()) / 64);
        for (int y = 0; y < bi.getHeight(); y += step)
            for (int x = 0; x < bi.getWidth(); x += step) {
                int c = bi.getRGB(x, y);
                r += c >> 16 & 255;
                g += c >> 8 & 255;
                b += c & 255;
                n++;
            }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    // ------------------------------------------------------------------ shared views

    boolean follows(long a, long b) {
        Rec u = user(a);
        return u != null && u.ids("follows").contains(b);
    }

    List<Rec> fansOf(long id) {
        return users.stream().filter(u -> u.ids("follows").contains(id)).collect(Collectors.toList());
    }

    Rec userView(long id, long viewer) {
        Rec u = user(id);
        if (u == null) u = new Rec().with("id", id).with("nickName", "").with("avatar", "");
        long likes = images.stream().filter(i -> i.ids("likes").contains(id)).count();
        long collects = images.stream().filter(i -> i.ids("collects").contains(id)).count();
        long uploadsCount = images.stream().filter(i -> i.l("userId") == id).count();
        Rec v = new Rec();
        for (String k : PROFILE) v.put(k, u.s(k));
        v.with("id", id).with("nickname", u.s("nickName")).with("userName", u.s("userName")).with("type", u.i("type"))
                .with("tag", u.s("tag")).with("headName", "").with("gender", u.i("gender")).with("birthday", u.l("birthday"))
                .with("creatTime", u.l("creatTime")).with("hasFollowed", follows(viewer, id))
                .with("phone", viewer == id ? u.s("phone") : "")
                .with("amount", new Rec().with("fans", fansOf(id).size()).with("follow", u.ids("follows").size())
                        .with("like", likes).with("upload", uploadsCount).with("collect", collects));
        if (viewer != id) v.put("email", "");
        return v;
    }

    Rec commentView(Rec c, long viewer) {
        Rec u = user(c.l("userId"));
        Rec r = user(c.l("replyUserId"));
        return new Rec().with("id", c.l("id")).with("userId", c.l("userId")).with("nickname", u == null ? "" : u.s("nickName"))
                .with("nickName", u == null ? "" : u.s("nickName")).with("avatar", u == null ? "" : u.s("avatar"))
                .with("comment", c.s("comment")).with("time", c.l("time")).with("creatTime", c.l("time"))
                .with("type", c.l("replyUserId") > 0 ? 1 : 0).with("hasFollowed", follows(viewer, c.l("userId")))
                .with("replyUserId", c.l("replyUserId")).with("replyNickname", r == null ? "" : r.s("nickName"));
    }

    /** {list, total, size} of the users who liked a record, newest first. */
    Rec likes(Rec target, long viewer) {
        List<Long> ids = new ArrayList<>(target.ids("likes"));
        Collections.reverse(ids);
        List<Rec> list = ids.stream().map(i -> userView(i, viewer)).collect(Collectors.toList());
        return new Rec().with("list", list).with("total", list.size()).with("size", list.size());
    }

    /** {list, total, size} of a record's comments, oldest first. */
    Rec comments(Rec target, long viewer) {
        List<Rec> list = target.recs("comments").stream().map(c -> commentView(c, viewer)).collect(Collectors.toList());
        return new Rec().with("list", list).with("total", list.size()).with("size", list.size());
    }

    /** One picture or video, with the fields of every list item class the app reads. */
    Rec imageView(Rec i, long viewer) {
        boolean video = i.s("kind").equals("video");
        Rec a = activity(i.l("activityId"));
        Rec v = new Rec();
        for (String k : new String[]{"id", "userId", "url", "title", "tag", "width", "height", "size", "md5", "position",
                "open", "creatTime", "activityId", "partId", "topicId", "thumbnail"})
            v.put(k, i.get(k));
        return v.with("imageId", i.l("id")).with("cdnUrl", i.s("url")).with("imageUrl", video ? i.s("thumbnail") : i.s("url"))
                .with("vedioId", video ? i.l("id") : 0).with("vedioUrl", video ? i.s("url") : "")
                .with("activityName", a == null ? "" : a.s("name")).with("voteAmount", i.ids("likes").size())
                .with("voted", i.ids("likes").contains(viewer)).with("collected", i.ids("collects").contains(viewer))
                .with("descript", i.s("title")).with("postion", i.s("position")).with("user", userView(i.l("userId"), viewer))
                .with("like", likes(i, viewer)).with("comment", comments(i, viewer));
    }

    /** The JSON-in-a-string "content" of a circle post, by its type. */
    String postContent(Rec p) {
        List<Rec> out = new ArrayList<>();
        int type = p.i("type");
        if (type == 1 || type == 4) {
            Rec act = activity(p.l("activityId"));
            for (long id : p.ids("items")) {
                Rec i = image(id);
                if (i == null) continue;
                Rec c = new Rec().with("id", id).with("url", i.s("url")).with("width", i.i("width")).with("height", i.i("height"))
                        .with("title", i.s("title")).with("tag", i.s("tag")).with("thumbnail", i.s("thumbnail"));
                if (act != null)
                    c.put("source", GSON.toJson(new Rec().with("tag", act.s("name")).with("type", 1).with("sourceId", act.l("id"))));
                out.add(c);
            }
        } else if (type == 2) {
            Rec a = article(p.l("articleId"));
            if (a != null) out.add(new Rec().with("id", a.l("id")).with("coverUrl", a.s("coverUrl")).with("title", a.s("title"))
                    .with("subtitle", a.s("subtitle")).with("summary", a.s("summary")));
        } else if (type == 3) {
            Rec a = activity(p.l("activityId"));
            if (a != null) out.add(new Rec().with("id", a.l("id")).with("logoUrl", img(a.s("logo"))).with("name", a.s("name"))
                    .with("summary", a.s("summary")));
        }
        return GSON.toJson(out);
    }

    Rec postView(Rec p, long viewer) {
        return new Rec().with("id", p.l("id")).with("userId", p.l("userId")).with("type", p.i("type")).with("text", p.s("text"))
                .with("content", postContent(p)).with("creatTime", p.l("creatTime")).with("topicId", p.l("topicId"))
                .with("hasFollowUser", follows(viewer, p.l("userId"))).with("distance", p.d("distance"))
                .with("user", userView(p.l("userId"), viewer)).with("comment", comments(p, viewer)).with("like", likes(p, viewer));
    }

}
