/*
 * Part of the stand-in for the app's backend server (which can't be had): home sections and
 * banners, categories and feeds, picture stories (articles) with categories, comments, likes and
 * favourites, wallpapers, keyword search (pictures and users), the stock-image API, search tips,
 * picture search for the visual-search stand-in, and the version check.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class InfoApi extends Api {

    InfoApi(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Handler> m) {
        on(m, r -> ok(new Rec().with("lbt", List.of(section("lbt", "", "manual", "", 0, bannerItems("index", r))))), "index/v1.5");
        on(m, this::homeSections, "index/v1.2");
        on(m, this::articleHome, "articleHome");
        on(m, r -> new Rec().with("categories", classifies(st.seedRecs("homeCategories"))), "index");
        on(m, this::feed, "feeds/*", "*");
        on(m, r -> ok(adverts("top".equals(r.s("position")) || r.s("position").isEmpty() ? "square" : r.s("position"))), "pageData/square");
        on(m, r -> ok(adverts("start")), "index/preLoading");
        on(m, this::wallpaperBanners, "index/lbtData");
        on(m, this::versionCheck, "version/check");
        on(m, r -> ok(st.seedRecs("searchCategories").stream().map(c -> new Rec().with("id", c.l("id")).with("name", c.s("name"))
                .with("logo", Store.img(c.s("logo")))).collect(Collectors.toList())), "searchCategory/big");
        on(m, this::searchChildren, "searchCategory/children");
        on(m, r -> ok(imageClasses(st.seed.list("imageCategories"), true)), "imageCategory/all");
        on(m, r -> ok(imageClasses(st.seed.list("imageCategories"), false)), "imageCategory/root");
        on(m, this::rcKeys, "rcKey/list");
        // stories
        on(m, this::articlePage, "articleSys/show", "articleSys/show/v1.1");
        on(m, this::articleInfo, "articleSys/baseInfo");
        on(m, this::articleList, "articleSys/list");
        on(m, r -> ok(st.seedRecs("articleCategories")), "articleSys/category4user");
        on(m, this::headlines, "first/list");
        on(m, this::favouriteArticles, "articleSysCollect/list.user");
        on(m, r -> articleMark(r, "likes", true), "articleSysLike/save.user");
        on(m, r -> articleMark(r, "likes", false), "articleSysLike/cancel.user");
        on(m, r -> articleMark(r, "collects", true), "articleSysCollect/save.user");
        on(m, r -> articleMark(r, "collects", false), "articleSysCollect/cancel.user");
        on(m, this::articleComment, "articleSysComment/save.user");
        on(m, this::articleComments, "articleSysComment/getCommentByArticleSys");
        on(m, this::myArticles, "articleUser/list.user");
        on(m, this::myArticle, "articleUser/detail.user");
        on(m, r -> saveArticle(r, false), "articleUser/save.user", "topic/articleSave.user");
        on(m, r -> saveArticle(r, true), "articleUser/update.user");
        on(m, this::preview, "articleUser/preview.user");
        // wallpapers
        on(m, r -> ok(st.seedRecs("wallpaperCategories").stream().map(c -> wallClass(c, 0)).collect(Collectors.toList())), "biZhi/cBig");
        on(m, this::wallChildren, "biZhi/cChild");
        on(m, this::wallImages, "biZhi/imageList");
        on(m, this::wallHome, "biZhi/cAndImageList");
        // search
        on(m, this::searchUsers, "multiSearch/user");
        on(m, this::qjSearch, "search");
        on(m, r -> imageSearch(r, (r.s("tag") + " " + r.s("key")).trim()), "search/similar");
        on(m, this::searchTips, "api/searchtip/*", "searchtip/*");
        on(m, this::qjSearch, "SearchImage");
        on(m, this::qjDetail, "ImageDetail");
        on(m, this::qjSimilar, "SimilarSearch");
        on(m, this::uploadSearch, "visearch/uploadsearch");
        // image recognition
        on(m, this::rcKeys, "api/phoneSearch");
        on(m, this::picTags, "api/pictag");
        on(m, this::recognitionSettings, "cdn1/phototime");
    }

    /** How many tags the recognition of a picture gives, unless the caller asks for another number (num_return). */
    private static final int PICTAGS = 5;

    /** The recognition's settings: it tags pictures, giving the number of tags asked, at most as many as the stored pictures carry. */
    private Object recognitionSettings(Req r) {
        long known = st.images.stream().flatMap(i -> java.util.Arrays.stream(i.s("tag").trim().split("\\s+")))
                .filter(t -> !t.isEmpty()).distinct().count();
        return ok(new Rec().with("jobs", "tag").with("num_return", Math.min(r.i(PICTAGS, "num_return"), known)));
    }

    private static int pageNum(Req r) {
        return r.i(1, "pageNum", "page");
    }

    private static int pageSize(Req r, int def) {
        return r.i(def, "pageSize", "count", "size", "limit");
    }

    // ------------------------------------------------------------------ home

    private static Rec section(String name, String introduce, String sourceType, String sourceData, int style, List<Rec> data) {
        return new Rec().with("name", name).with("introduce", introduce).with("sourceType", sourceType)
                .with("sourceData", sourceData).with("style", style).with("data", data);
    }

    private List<Rec> bannerItems(String page, Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec b : st.seedRecs("banners")) {
            if (!b.s("page").equals(page)) continue;
            // A web page of this server ("adv:/<path>") is named by the host the caller used.
            String link = b.s("linkData").startsWith("adv:/") ? "adv:" + r.base() + b.s("linkData").substring(4) : b.s("linkData");
            out.add(item(Store.img(b.s("image")), link, b.s("subtitle"), b.s("title"), b.l("id"), 640, 360, 0, 0));
        }
        return out;
    }

    private static Rec item(String url, String link, String tag, String caption, long id, int w, int h, long user, long activity) {
        return new Rec().with("imageUrl", url).with("linkData", link).with("tag", tag).with("text1", caption)
                .with("text2", Store.GSON.toJson(new Rec().with("id", id).with("imageId", id).with("width", w).with("height", h).with("tag", tag)
                        .with("creatTime", String.valueOf(System.currentTimeMillis())).with("userId", user).with("activityId", activity)));
    }

    /** Banners, running contests, the newest stories and the most liked pictures. */
    private Object homeSections(Req r) {
        List<Rec> acts = new ArrayList<>(), stories = new ArrayList<>(), pics = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Rec a : st.seedRecs("activities"))
            if (a.l("endDate") >= now) acts.add(item(Store.img(a.s("logo")), "activity:" + a.l("id"), a.s("tag"), a.s("name"), a.l("id"), 640, 340, 0, a.l("id")));
        for (Rec a : Store.newest(st.articles).stream().limit(6).collect(Collectors.toList()))
            stories.add(item(a.s("coverUrl").split(",")[0], "articleSys:" + a.l("id"), a.s("summary"), a.s("title"), a.l("id"), 610, 394, a.l("userId"), 0));
        st.images.stream().filter(i -> i.s("kind").equals("image") && i.i("open") != 0)
                .sorted(Comparator.comparingInt((Rec i) -> i.ids("likes").size()).thenComparingLong(i -> i.l("creatTime")).reversed())
                .limit(10).forEach(i -> pics.add(item(i.s("url"), "userImage:" + i.l("id"), i.s("tag"), i.s("title"), i.l("id"),
                        i.i("width"), i.i("height"), i.l("userId"), i.l("activityId"))));
        String top = pics.isEmpty() ? "" : pics.get(0).s("tag").split(" ")[0];
        return ok(List.of(section("lbt", "", "manual", "", 0, bannerItems("home", r)), section("activity", "活动", "activity", "", 0, acts),
                section("article", "头条", "manual", "", 3, stories), section("image", "精选", "search", top, 1, pics)));
    }

    private Object articleHome(Req r) {
        List<Rec> out = new ArrayList<>();
        for (Rec b : st.seedRecs("banners")) {
            if (!b.s("page").equals("articleHome")) continue;
            String[] link = b.s("linkData").split(":", 2);
            out.add(new Rec().with("ImgUrl", Store.img(b.s("image"))).with("Type", link[0]).with("Value", link.length > 1 ? link[1] : ""));
        }
        return out;
    }

    private List<Rec> classifies(List<Rec> cats) {
        List<Rec> out = new ArrayList<>();
        int n = 0;
        for (Rec c : cats) {
            Rec cover = new Rec().with("url", Store.img(c.s("cover"))).with("width", 640).with("height", 427);
            out.add(new Rec().with("categoryID", c.s("categoryID")).with("categoryName", c.s("categoryName"))
                    .with("feedID", c.s("feedID")).with("GroupName", c.s("GroupName")).with("coverImageInfo", cover)
                    .with("IsMultiLevel", !c.list("children").isEmpty()).with("priority", n++));
        }
        return out;
    }

    private Rec feedNode(List<Object> cats, String id) {
        for (Object o : cats) {
            Rec c = (Rec) o;
            if (c.s("feedID").equals(id)) return c;
            Rec sub = feedNode(c.list("children"), id);
            if (sub != null) return sub;
        }
        for (Object o : cats) for (String f : ((Rec) o).s("feedID").split(",")) if (f.trim().equals(id)) return (Rec) o;
        return null;
    }

    /** A feed: its sub-categories, and the pictures carrying its tag with their owners. */
    private Object feed(Req r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        Rec node = feedNode(st.seed.list("homeCategories"), id);
        if (node == null) return new Req.Reply(404, "application/json; charset=utf-8", "{\"success\":false,\"code\":404,\"msg\":\"not found\"}".getBytes());
        List<Rec> children = new ArrayList<>();
        for (Object o : node.list("children")) children.add((Rec) o);
        List<Rec> pics = Store.newest(st.images).stream().filter(i -> i.s("kind").equals("image") && i.i("open") != 0
                && Store.matches(i.s("tag") + " " + i.s("title"), node.s("tag"))).collect(Collectors.toList());
        // The pictures come a page at a time: "start" is how many of them the caller already has.
        int total = pics.size(), start = Math.min(Math.max(0, r.i(0, "start")), total);
        pics = pics.subList(start, Math.min(total, start + pageSize(r, 20)));
        Set<Long> owners = pics.stream().map(i -> i.l("userId")).collect(Collectors.toCollection(LinkedHashSet::new));
        List<Rec> assets = pics.stream().map(i -> st.imageView(i, r.uid).with("assetID", String.valueOf(i.l("id")))
                .with("imageInfo", new Rec().with("url", i.s("url")).with("width", i.i("width")).with("height", i.i("height"))))
                .collect(Collectors.toList());
        return new Rec().with("categories", classifies(children.isEmpty() ? List.of(node) : children))
                .with("feedFragment", new Rec().with("feedinfo", new Rec().with("feedID", id).with("nameZH", node.s("categoryName"))
                        .with("nameEN", "").with("cover", Store.img(node.s("cover")))).with("assets", assets).with("total", total))
                .with("relatedUsers", owners.stream().map(u -> st.userView(u, r.uid)).collect(Collectors.toList()));
    }

    private List<Rec> adverts(String page) {
        List<Rec> out = new ArrayList<>();
        for (Rec b : st.seedRecs("banners")) {
            if (!b.s("page").equals(page)) continue;
            Rec t1 = new Rec().with("title", b.s("title")).with("subtitle", b.s("subtitle")).with("button", b.s("button")).with("url", b.s("url"));
            // What the advert opens: its contest (by id) or the contest list (type 0), else the web page at its link (type 1).
            String link = b.s("linkData");
            boolean contest = link.startsWith("activity:") || link.equals("activityList");
            Rec t2 = new Rec().with("id", link.startsWith("activity:") ? Long.parseLong(link.substring(9)) : b.l("id"))
                    .with("type", contest ? 0 : 1).with("page", link).with("name", b.s("title"))
                    .with("summary", b.s("subtitle")).with("showTime", 3);
            out.add(new Rec().with("id", b.l("id")).with("imageUrl", Store.img(b.s("image"))).with("linkData", b.s("linkData"))
                    .with("text1", Store.GSON.toJson(t1)).with("text2", Store.GSON.toJson(t2)).with("page", page));
        }
        return out;
    }

    private Object wallpaperBanners(Req r) {
        String page = r.s("name").startsWith("bizhi") ? "bizhi" : r.s("page", "name");
        List<Rec> out = new ArrayList<>();
        int n = 0;
        for (Rec b : st.seedRecs("banners"))
            if (b.s("page").equals(page))
                out.add(new Rec().with("id", b.l("id")).with("imageUrl", Store.img(b.s("image"))).with("linkData", b.s("linkData"))
                        .with("text1", b.s("title")).with("page", r.s("page")).with("position", "lbt").with("sys", r.i(1, "sys"))
                        .with("orders", n++).with("creatTime", 0L));
        return ok(out);
    }

    private static int[] version(String v) {
        String[] p = v.replaceAll("[^0-9.]", "").split("\\.");
        int[] out = new int[4];
        for (int i = 0; i < Math.min(4, p.length); i++) out[i] = p[i].isEmpty() ? 0 : Integer.parseInt(p[i]);
        return out;
    }

    private Object versionCheck(Req r) {
        Rec v = st.seed.rec("version");
        int[] have = version(r.s("version")), latest = version(v.s("latest"));
        for (int i = 0; i < 4; i++) {
            if (have[i] < latest[i]) return ok(v.s("apk")).with("msg", "发现新版本 " + v.s("latest"));
            if (have[i] > latest[i]) break;
        }
        return fail("已是最新版本");
    }

    private long countMatching(String key) {
        return st.images.stream().filter(i -> Store.matches(i.s("title") + " " + i.s("tag"), key)).count();
    }

    private Object searchChildren(Req r) {
        Rec c = st.find(st.seedRecs("searchCategories"), r.l(0, "parentId", "id"));
        if (c == null) return fail("分类不存在");
        List<Rec> all = new ArrayList<>();
        for (Object o : c.list("children")) {
            Rec s = (Rec) o;
            all.add(new Rec().with("subId", s.l("subId")).with("name", s.s("name")).with("logo", Store.img(s.s("logo")))
                    .with("searchKey", s.s("searchKey")).with("imageCount", countMatching(s.s("searchKey"))));
        }
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 30)), all.size()));
    }

    private List<Rec> imageClasses(List<Object> cats, boolean deep) {
        List<Rec> out = new ArrayList<>();
        int n = 0;
        for (Object o : cats) {
            Rec c = (Rec) o;
            out.add(new Rec().with("id", c.l("id")).with("name", c.s("name")).with("orders", c.l("orders")).with("tag", n++)
                    .with("searchKey", c.s("key")).with("imageCount", countMatching(c.s("key")))
                    .with("children", deep ? imageClasses(c.list("children"), true) : List.of()));
        }
        return out;
    }

    /** The operator's keywords first, then the most used picture tags. */
    private Object rcKeys(Req r) {
        Map<String, Integer> counts = new java.util.HashMap<>();
        for (Rec i : st.images) for (String t : i.s("tag").trim().split("\\s+")) if (!t.isEmpty()) counts.merge(t, 1, Integer::sum);
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : st.seed.list("rcKeys")) keys.add(k.toString());
        counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10).forEach(e -> keys.add(e.getKey()));
        return ok(new ArrayList<>(keys));
    }

    // ------------------------------------------------------------------ stories

    private Rec story(Req r) {
        return st.article(r.l(0, "id", "articleSysId", "articleId"));
    }

    private String categoryName(long id) {
        Rec c = st.find(st.seedRecs("articleCategories"), id);
        return c == null ? "" : c.s("name");
    }

    private Rec storyBean(Rec a) {
        return new Rec().with("id", a.l("id")).with("categoryId", a.l("categoryId")).with("categoryName", categoryName(a.l("categoryId")))
                .with("title", a.s("title")).with("subtitle", a.s("subtitle")).with("summary", a.s("summary"))
                .with("coverUrl", a.s("coverUrl")).with("source", a.s("source")).with("creatTime", a.l("creatTime"))
                .with("likeCount", a.ids("likes").size()).with("viewCount", a.l("viewCount")).with("userArticleId", a.b("byUser") ? a.l("id") : 0)
                .with("userId", a.l("userId"));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String html(String title, String subtitle, String source, List<Rec> content) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        if (!subtitle.isEmpty()) sb.append("<h3>").append(esc(subtitle)).append("</h3>");
        if (!source.isEmpty()) sb.append("<p class=\"source\">").append(esc(source)).append("</p>");
        for (Rec c : content) {
            if (!c.s("url").isEmpty())
                sb.append("<p><img src=\"").append(esc(c.s("url"))).append("\" width=\"100%\" data-width=\"").append(c.l("width"))
                        .append("\" data-height=\"").append(c.l("height")).append("\"></p>");
            else sb.append("<p>").append(esc(c.s("content"))).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    private Object articlePage(Req r) {
        Rec a = story(r);
        if (a == null) return new Req.Reply(404, "text/html; charset=utf-8", "<html><body>文章不存在</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        a.put("viewCount", a.l("viewCount") + 1);
        return Req.Reply.html(html(a.s("title"), a.s("subtitle"), a.s("source"), a.recs("content")));
    }

    private Object articleInfo(Req r) {
        Rec a = story(r);
        if (a == null) return fail("文章不存在");
        List<Rec> related = Store.newest(st.articles).stream().filter(o -> o != a && o.l("categoryId") == a.l("categoryId"))
                .limit(3).map(this::storyBean).collect(Collectors.toList());
        Rec u = st.userView(a.l("userId"), r.uid);
        return ok(new Rec().with("articleInfo", storyBean(a)).with("hasCollectedArticle", a.ids("collects").contains(r.uid))
                .with("hasLikedArticle", a.ids("likes").contains(r.uid)).with("rcArticleList", related)
                .with("user", new Rec().with("id", u.l("id")).with("nickName", u.s("nickName")).with("avatar", u.s("avatar"))
                        .with("hasFollowed", u.b("hasFollowed"))));
    }

    private Object articleList(Req r) {
        Set<Long> cats = new LinkedHashSet<>();
        for (String k : new String[]{"cat1", "cat2", "categoryId", "categoryId1", "categoryId2"}) if (r.l(0, k) > 0) cats.add(r.l(0, k));
        for (String c : r.s("categoryIds", "cats").split(",")) if (c.trim().matches("\\d+")) cats.add(Long.parseLong(c.trim()));
        List<Rec> all = Store.newest(st.articles).stream().filter(a -> cats.isEmpty() || cats.contains(a.l("categoryId"))).collect(Collectors.toList());
        long prefix = r.l(-1, "prefix", "cursorIndex", "lastId");
        int from = 0;
        for (int i = 0; prefix > 0 && i < all.size(); i++) if (all.get(i).l("id") == prefix) from = i + 1;
        List<Rec> page = all.subList(Math.min(from, all.size()), Math.min(all.size(), from + pageSize(r, 25))).stream()
                .map(this::storyBean).collect(Collectors.toList());
        return ok(new Rec().with("page", page).with("total", all.size()));
    }

    private Rec headline(Rec x, long viewer) {
        Rec p = x.containsKey("items") ? x : null;
        Rec u = st.userView(x.l("userId"), viewer);
        Rec user = new Rec().with("id", u.l("id")).with("nickName", u.s("nickName")).with("avatar", u.s("avatar"))
                .with("type", u.i("type")).with("hasFollowed", u.b("hasFollowed"));
        Rec h = new Rec().with("id", x.l("id")).with("creatTime", x.l("creatTime")).with("userId", x.l("userId")).with("user", user)
                .with("hasFollowUser", u.b("hasFollowed")).with("hasLiked", x.ids("likes").contains(viewer)).with("isRead", false)
                .with("postion", "");
        if (p == null)
            return h.with("type", 0).with("title", x.s("title")).with("summary", x.s("summary")).with("source", x.s("source"))
                    .with("coverUrl", x.s("coverUrl")).with("coverUrlId", String.valueOf(x.l("id")));
        List<Rec> pics = p.ids("items").stream().map(st::image).filter(i -> i != null).collect(Collectors.toList());
        return h.with("type", 1).with("title", p.s("text")).with("summary", p.s("text")).with("source", u.s("nickName"))
                .with("coverUrl", pics.stream().map(i -> i.s("url")).collect(Collectors.joining(",")))
                .with("coverUrlId", pics.stream().map(i -> String.valueOf(i.l("id"))).collect(Collectors.joining(",")));
    }

    /** Headlines: the stories of a category; the "recommended" tab (0) also has picture posts. */
    private Object headlines(Req r) {
        long cat = r.l(0, "categoryId", "id");
        List<Rec> all = new ArrayList<>();
        for (Rec a : st.articles) if (cat <= 0 || a.l("categoryId") == cat) all.add(a);
        if (cat <= 0) for (Rec p : Store.newest(st.posts)) if (p.i("type") == 1 && p.ids("items").size() > 1) all.add(p);
        List<Rec> list = Store.before(Store.newest(all), r.l(-1, "cursorIndex", "cursor"), pageSize(r, 20));
        List<Rec> out = list.stream().map(x -> headline(x, r.uid)).collect(Collectors.toList());
        long next = list.size() < pageSize(r, 20) || list.isEmpty() ? 0 : list.get(list.size() - 1).l("creatTime");
        return ok(new Rec().with("result", out).with("list", out).with("loadMoreCursorIndex", next));
    }

    private Object favouriteArticles(Req r) {
        List<Rec> all = Store.newest(st.articles).stream().filter(a -> a.ids("collects").contains(r.uid))
                .map(a -> headline(a, r.uid)).collect(Collectors.toList());
        List<Rec> page = Store.page(all, pageNum(r), pageSize(r, 20));
        return ok(new Rec().with("list", page).with("result", page).with("total", all.size()).with("loadMoreCursorIndex", 0));
    }

    private Object articleMark(Req r, String set, boolean add) {
        Rec a = story(r);
        if (a == null) return fail("文章不存在");
        if (add) {
            if (a.ids(set).add(r.uid) && a.l("userId") != r.uid) st.event(set.equals("likes") ? 2 : 4, r.uid, a.l("userId"), "article", a.l("id"), "");
        } else {
            a.ids(set).remove(r.uid);
        }
        return ok(new Rec().with("total", a.ids(set).size()));
    }

    private Object articleComment(Req r) {
        Rec a = story(r);
        if (a == null) return fail("文章不存在");
        String text = r.s("content", "comment").trim();
        if (text.isEmpty()) return fail("评论内容不能为空");
        Rec c = st.comment(r.uid, text, 0, st.now());
        a.recs("comments").add(c);
        if (a.l("userId") != r.uid) st.event(3, r.uid, a.l("userId"), "article", a.l("id"), text);
        return ok(st.commentView(c, r.uid));
    }

    private Object articleComments(Req r) {
        Rec a = story(r);
        if (a == null) return fail("文章不存在");
        List<Rec> all = new ArrayList<>(st.comments(a, r.uid).recs("list"));
        java.util.Collections.reverse(all);
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private Rec myArticleView(Rec a) {
        Rec v = storyBean(a).with("description", a.s("description")).with("status", a.i("status"))
                .with("statusView", a.i("status") >= 10 ? "待发布" : "已发布").with("articleSysId", a.l("id"))
                .with("content", Store.GSON.toJson(a.get("content")));
        return v;
    }

    private Object myArticles(Req r) {
        List<Rec> mine = Store.newest(st.articles).stream().filter(a -> a.b("byUser") && a.l("userId") == r.uid).collect(Collectors.toList());
        long cursor = r.l(-1, "cursorIndex");
        List<Rec> list = cursor > 0 ? Store.before(mine, cursor, pageSize(r, 20)) : Store.page(mine, pageNum(r), pageSize(r, 20));
        List<Rec> out = list.stream().map(this::myArticleView).collect(Collectors.toList());
        return ok(new Rec().with("page", new Rec().with("list", out).with("total", mine.size())));
    }

    private Object myArticle(Req r) {
        Rec a = story(r);
        if (a == null || a.l("userId") != r.uid) return fail("文章不存在");
        return ok(myArticleView(a));
    }

    /** The story a user sends: its fields and paragraphs (text or uploaded pictures). */
    private Rec articleFields(Req r) {
        JsonObject o = r.jsonParam(false, "json", "article", "data").getAsJsonObject();
        Rec a = o.size() > 0 ? (Rec) Rec.of(o) : new Rec();
        if (a.isEmpty()) for (Map.Entry<String, String> e : r.p.entrySet()) a.put(e.getKey(), e.getValue());
        List<Rec> content = new ArrayList<>();
        Object c = a.get("content");
        if (c instanceof String && c.toString().trim().startsWith("[")) c = Rec.of(com.google.gson.JsonParser.parseString(c.toString()));
        if (c instanceof List) for (Object x : (List<?>) c) {
            if (!(x instanceof Rec)) continue;
            Rec e = (Rec) x;
            content.add(e.s("url").isEmpty() ? new Rec().with("content", e.s("content"))
                    : new Rec().with("url", Store.rel(e.s("url"))).with("width", e.l("width")).with("height", e.l("height")));
        }
        return a.with("content", content).with("coverUrl", Store.rel(a.s("coverUrl")));
    }

    private Object saveArticle(Req r, boolean update) {
        Rec f = articleFields(r);
        if (f.s("title").trim().isEmpty()) return fail("标题不能为空");
        if (f.recs("content").isEmpty()) return fail("内容不能为空");
        long topic = r.path.startsWith("topic/") ? r.l(0, "topicId") : 0;
        if (r.path.startsWith("topic/") && st.topic(topic) == null) return fail("话题不存在");
        Rec a;
        if (update) {
            a = st.article(f.l("id") > 0 ? f.l("id") : r.l(0, "id", "articleId"));
            if (a == null || a.l("userId") != r.uid) return fail("文章不存在");
        } else {
            a = new Rec().with("id", st.id()).with("userId", r.uid).with("byUser", true).with("creatTime", st.now()).with("viewCount", 0);
            st.articles.add(a);
        }
        String summary = f.s("description");
        a.with("title", f.s("title").trim()).with("subtitle", f.s("subtitle")).with("summary", summary).with("description", summary)
                .with("categoryId", f.l("categoryId")).with("coverUrl", f.s("coverUrl")).with("content", f.recs("content"))
                .with("source", st.user(r.uid).s("nickName")).with("status", f.l("status") >= 10 ? 1 : Math.max(1, f.i("status")));
        if (!update) {
            Rec p = st.newPost(st.id(), r.uid, 2, a.s("title"), a.l("creatTime")).with("articleId", a.l("id")).with("topicId", topic);
            st.event(5, r.uid, r.uid, "post", p.l("id"), a.s("title"));
        }
        return ok(myArticleView(a));
    }

    private Object preview(Req r) {
        Rec f = articleFields(r);
        return Req.Reply.html(html(f.s("title"), f.s("subtitle"), st.user(r.uid).s("nickName"), f.recs("content")));
    }

    // ------------------------------------------------------------------ wallpapers

    private Rec wallClass(Rec c, long parent) {
        return new Rec().with("id", c.l("id")).with("parentId", parent).with("name", c.s("name")).with("logo", Store.img(c.s("logo")))
                .with("orders", c.l("orders"));
    }

    private List<Rec> walls(Rec sub) {
        List<Rec> out = new ArrayList<>();
        int n = 0;
        for (Object w : sub.list("wallpapers"))
            out.add(new Rec().with("id", sub.l("id") * 100 + ++n).with("url", Store.img(w.toString())).with("title", w.toString())
                    .with("width", 720).with("height", 1280).with("subId", sub.l("id")));
        return out;
    }

    private Object wallChildren(Req r) {
        Rec c = st.find(st.seedRecs("wallpaperCategories"), r.l(0, "parentId", "id"));
        if (c == null) return fail("分类不存在");
        return ok(c.list("children").stream().map(o -> wallClass((Rec) o, c.l("id"))).collect(Collectors.toList()));
    }

    private Object wallImages(Req r) {
        long top = r.l(0, "topId"), sub = r.l(0, "subId");
        List<Rec> all = new ArrayList<>();
        for (Rec c : st.seedRecs("wallpaperCategories"))
            for (Object o : c.list("children"))
                if ((sub > 0 && ((Rec) o).l("id") == sub) || (sub <= 0 && (top <= 0 || c.l("id") == top))) all.addAll(walls((Rec) o));
        if (r.s("sortColumns").equals("id")) all.sort(Comparator.comparingLong((Rec w) -> w.l("id")).reversed());
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 50)), all.size()));
    }

    private Object wallHome(Req r) {
        List<Rec> subs = new ArrayList<>();
        for (Rec c : st.seedRecs("wallpaperCategories"))
            for (Object o : c.list("children")) subs.add(wallClass((Rec) o, c.l("id")).with("list", walls((Rec) o)));
        return ok(listData(Store.page(subs, pageNum(r), pageSize(r, 20)), subs.size()));
    }

    // ------------------------------------------------------------------ search

    private Object searchUsers(Req r) {
        String key = r.s("key", "keyword");
        if (key.isEmpty()) return fail("请输入关键字");
        List<Rec> all = st.users.stream().filter(u -> !u.s("nickName").isEmpty() && (Store.matches(u.s("nickName") + " " + u.s("userName"), key) || String.valueOf(u.l("id")).equals(key.trim())))
                .map(u -> st.userView(u.l("id"), r.uid)).collect(Collectors.toList());
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private List<Rec> findImages(String key, int sortType) {
        return st.images.stream().filter(i -> i.s("kind").equals("image") && i.i("open") != 0)
                .filter(i -> Store.matches(i.s("title") + " " + i.s("tag") + " " + st.userView(i.l("userId"), 0).s("nickName"), key))
                .sorted(sortType == 2 ? Comparator.comparingInt((Rec i) -> i.ids("likes").size()).reversed()
                        : Comparator.comparingLong((Rec i) -> i.l("creatTime")).reversed())
                .collect(Collectors.toList());
    }

    private Object imageSearch(Req r, String key) {
        List<Rec> all = findImages(key, 1);
        List<Rec> list = Store.page(all, pageNum(r), pageSize(r, 20)).stream().map(i -> st.imageView(i, r.uid)).collect(Collectors.toList());
        return ok(listData(list, all.size()));
    }

    private Object searchTips(Req r) {
        String kw = r.path.substring(r.path.lastIndexOf('/') + 1).trim();
        Set<String> out = new LinkedHashSet<>();
        if (kw.isEmpty()) return new ArrayList<>(out);
        for (Rec i : st.images) {
            for (String t : i.s("tag").split("\\s+")) if (Store.matches(t, kw)) out.add(t);
            if (Store.matches(i.s("title"), kw)) out.add(i.s("title"));
        }
        for (Rec u : st.users) if (!u.s("nickName").isEmpty() && Store.matches(u.s("nickName"), kw)) out.add(u.s("nickName"));
        return out.stream().limit(10).collect(Collectors.toList());
    }

    /** A picture in the picture library's form, with its author in the app's user form. */
    private Rec qj(Rec i, long viewer) {
        String w = String.valueOf(i.i("width")), h = String.valueOf(i.i("height"));
        return new Rec().with("productId", String.valueOf(i.l("id"))).with("imgurl", i.s("url")).with("thumb_url", i.s("url"))
                .with("preview_url", i.s("url")).with("width", w).with("height", h).with("caption", i.s("title"))
                .with("title", i.s("title")).with("keywords", i.s("tag")).with("copyright", "2")
                .with("user", st.userView(i.l("userId"), viewer));
    }

    private Rec qjPage(List<Rec> all, int pageNum, int pageSize, long viewer) {
        return new Rec().with("status", "0").with("message", "success").with("totalCount", String.valueOf(all.size()))
                .with("pageNum", String.valueOf(Math.max(1, pageNum))).with("pageSize", String.valueOf(pageSize))
                .with("resultList", Store.page(all, pageNum, pageSize).stream().map(i -> qj(i, viewer)).collect(Collectors.toList()));
    }

    private static Rec qjFail(String msg) {
        return new Rec().with("status", "1").with("message", msg);
    }

    private Object qjSearch(Req r) {
        String key = r.s("keywords", "keyword");
        if (key.isEmpty()) return qjFail("keywords is required");
        return qjPage(findImages(key, r.i(1, "sortType")), pageNum(r), pageSize(r, 50), r.uid);
    }

    private Object qjDetail(Req r) {
        Rec i = st.image(r.l(0, "productId"));
        if (i == null) return qjFail("image not found");
        Rec img = qj(i, r.uid).with("width", i.i("width")).with("height", i.i("height")).with("imgcode", String.valueOf(i.l("id")))
                .with("author", st.userView(i.l("userId"), 0).s("nickName")).with("modelrelease", "").with("pixels50M", false)
                .with("hiresstock", "").with("islimitedprice", "0");
        return new Rec().with("status", "0").with("message", "success").with("image", img);
    }

    /** Pictures sharing tags with the given one, most shared tags first, then by colour. */
    private List<Rec> similar(Rec base, int[] colour) {
        Set<String> tags = new LinkedHashSet<>(List.of(base == null ? new String[0] : base.s("tag").trim().split("\\s+")));
        tags.remove("");
        List<Rec> cands = st.images.stream().filter(i -> i != base && i.s("kind").equals("image") && i.i("open") != 0).collect(Collectors.toList());
        cands.sort(Comparator.comparingInt((Rec i) -> -shared(tags, i)).thenComparingDouble(i -> distance(colour, st.colour(i.s("url")))));
        return cands;
    }

    private static int shared(Set<String> tags, Rec i) {
        int n = 0;
        for (String t : i.s("tag").split("\\s+")) if (tags.contains(t)) n++;
        return n;
    }

    private static double distance(int[] a, int[] b) {
        if (a == null || b == null) return 1e9;
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    private Object qjSimilar(Req r) {
        Rec i = st.image(r.l(0, "productId"));
        if (i == null) return qjFail("image not found");
        return qjPage(similar(i, st.colour(i.s("url"))).stream().filter(o -> shared(tagSet(i), o) > 0).collect(Collectors.toList()),
                pageNum(r), pageSize(r, 50), r.uid);
    }

    private static Set<String> tagSet(Rec i) {
        return new LinkedHashSet<>(List.of(i.s("tag").trim().split("\\s+")));
    }

    private Rec visearchReply(String imId, List<Rec> found, Req r) {
        List<Rec> result = Store.page(found, pageNum(r), pageSize(r, 10)).stream().map(i -> new Rec().with("im_name", String.valueOf(i.l("id")))
                .with("im_url", i.s("url")).with("metadata", new Rec().with("title", i.s("title")).with("id", String.valueOf(i.l("id")))
                        .with("tag", i.s("tag")).with("width", String.valueOf(i.i("width"))).with("height", String.valueOf(i.i("height")))
                        .with("keywords_cn", String.join(";", i.s("tag").trim().split("\\s+"))).with("imgright", "1")))
                .collect(Collectors.toList());
        return new Rec().with("status", "OK").with("imId", imId).with("result", result);
    }

    /** Search by picture: stored pictures ranked by closeness of colour (optionally only with a tag). */
    private Object uploadSearch(Req r) throws Exception {
        Req.Part f = r.file("image");
        if (f == null) return new Rec().with("status", "fail").with("error", List.of("image is required")).with("result", List.of());
        Rec up = st.saveUpload(f, "visearch");
        int[] colour = st.colour(up.s("url"));
        if (colour == null) return new Rec().with("status", "fail").with("error", List.of("image can't be read")).with("result", List.of());
        String tag = r.s("tag", "fq", "q", "keyword");
        List<Rec> found = similar(null, colour).stream().filter(i -> tag.isEmpty() || Store.matches(i.s("tag") + " " + i.s("title"), tag))
                .collect(Collectors.toList());
        return visearchReply(String.valueOf(up.l("id")), found, r);
    }

    /** Recognition of a picture (form field base64): the tags of the stored pictures closest in colour. */
    private Object picTags(Req r) throws Exception {
        byte[] bytes;
        try {
            bytes = java.util.Base64.getMimeDecoder().decode(r.s("base64"));
        } catch (IllegalArgumentException e) {
            return fail("图片格式错误");
        }
        java.awt.image.BufferedImage bi = bytes.length == 0 ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        if (bi == null) return fail("图片无法识别");
        Set<String> tags = new LinkedHashSet<>();
        for (Rec i : similar(null, Store.mean(bi)))
            for (String t : i.s("tag").trim().split("\\s+")) if (!t.isEmpty() && tags.size() < r.i(PICTAGS, "num_return")) tags.add(t);
        return ok(new ArrayList<>(tags));
    }
}
