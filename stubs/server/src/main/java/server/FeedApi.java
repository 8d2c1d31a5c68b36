/*
 * Part of the stand-in for the app's backend server (which can't be had): pictures and videos,
 * uploads, circle posts, comments, likes, collects, topics, contests (activities) with parts,
 * entries, sponsors and promotions.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class FeedApi extends Api {

    FeedApi(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Handler> m) {
        // pictures
        on(m, this::imageDetail, "activityImage/detail/v1.1", "imageUser/detail/v1.2", "rcImage/detail");
        on(m, r -> imageList(r, i -> i.l("userId") == r.l(r.uid, "userId", "id")), "imageUser/list");
        on(m, r -> imageList(r, i -> i.l("userId") == r.l(0, "userFollowId", "userId")), "imageUser/followDetail.user");
        on(m, r -> imageList(r, i -> i.ids("likes").contains(r.l(r.uid, "userId"))), "imageLike/list/v1.1");
        on(m, r -> imageList(r, i -> i.ids("collects").contains(r.l(r.uid, "userId"))), "userCollect/list");
        on(m, this::updateImage, "imageUser/update.user");
        on(m, this::deleteImage, "imageUser/delete.user");
        on(m, r -> ok(tags()), "tag/v1.1/1");
        on(m, r -> like(r, true, "imageId", "vedioId", "id"), "imageLike/save/v1.1.user", "vedioLike/save.user");
        on(m, r -> like(r, false, "imageId", "vedioId", "id"), "imageLike/cancel.user");
        on(m, r -> likers(r, "imageId", "id"), "imageLike/alreadyLiked");
        on(m, r -> comment(r, "imageId", "vedioId", "id"), "imageComment/save/v1.1.user", "vedioComment/save.user");
        on(m, r -> commentList(r, "imageId", "id"), "imageComment/getCommentByImage");
        on(m, this::myImageComments, "imageComment/list/v1.1.user");
        on(m, r -> collect(r, true), "userCollect/save.user");
        on(m, r -> collect(r, false), "userCollect/cancel.user");
        on(m, this::rcImages, "rcImage/list/v1.1");
        on(m, this::homeBottom, "index/bottom");
        on(m, this::rcUsers, "rcUser/list");
        // circle
        on(m, r -> posts(r, p -> r.l(-1, "userId") <= 0 || p.l("userId") == r.l(-1, "userId")), "action/list/v1.5", "action/list");
        on(m, r -> posts(r, p -> p.ids("likes").size() + p.recs("comments").size() > 0 || p.i("type") != 1), "action/rcList/v1.1");
        on(m, this::searchPosts, "search/action");
        on(m, this::postDetail, "action/detail/v1.1");
        on(m, this::minePosts, "action/mine");
        on(m, r -> like(r, true, "actionId", "id"), "action/like.user");
        on(m, r -> like(r, false, "actionId", "id"), "action/likeCancel.user");
        on(m, r -> likers(r, "actionId", "id"), "action/likeList");
        on(m, r -> comment(r, "actionId", "id"), "action/comment.user");
        on(m, r -> commentList(r, "actionId", "id"), "action/commentList");
        on(m, this::deletePost, "action/delete_v1.user");
        on(m, this::photographers, "photographer/lastActionlist");
        // topics
        on(m, r -> ok(st.seedRecs("topics").stream().map(this::topicView).collect(Collectors.toList())), "topic/list");
        on(m, this::topicDetail, "topic/detail");
        on(m, r -> posts(r, p -> p.l("topicId") == r.l(0, "topicId", "id")), "topic/contentList/v1.2");
        on(m, this::topicUsers, "topic/participants");
        on(m, r -> savePictures(r, "topic"), "topic/save.user");
        on(m, r -> saveVideos(r, "topic"), "topic/vedioSave.user");
        // activities
        on(m, r -> ok(activities(true).stream().map(this::activityBrief).collect(Collectors.toList())), "activity/list/v1.1");
        on(m, this::endedActivities, "activity/ended");
        on(m, this::activityDetail, "activity/detail");
        on(m, this::brands, "activity/brandList");
        on(m, this::brandTop, "activity/brandTop");
        on(m, r -> entries(r, false), "activityImage/list/v1.1", "activityImage/list", "activityImage/userList");
        on(m, r -> entries(r, true), "activityVedio/list");
        on(m, this::partList, "activity/partList");
        on(m, this::partDetail, "activity/partDetail");
        on(m, this::entrySearch, "multiSearch/imgSearch");
        on(m, r -> savePictures(r, "activity"), "activityImage/saveV1.1.user");
        on(m, r -> saveVideos(r, "activity"), "activityVedio/save.user");
        on(m, this::games, "game");
        on(m, this::findPromote, "promote/findByAction");
        on(m, this::promoteLog, "promote/findPromoteLog.user");
        // uploads and publishing
        on(m, r -> upload(r, "pic"), "upload/pic", "upload/noCheckPic.user");
        on(m, this::uploadVideo, "upload/vedio", "upload/video");
        on(m, this::quickUpload, "upload/quickUpload");
        on(m, r -> savePictures(r, "post"), "imageUser/saveImage/v1.1.user");
        on(m, r -> saveVideos(r, "post"), "vedioUser/save.user");
        on(m, this::statistics, "log/uploadfile");
    }

    private static int pageNum(Req r) {
        return r.i(1, "pageNum", "page");
    }

    private static int pageSize(Req r, int def) {
        return r.i(def, "pageSize", "count", "size");
    }

    // ------------------------------------------------------------------ pictures

    private Object imageDetail(Req r) {
        Rec i = st.image(r.l(0, "imageId", "id", "assetId"));
        return i == null ? fail("图片不存在或已删除") : ok(st.imageView(i, r.uid));
    }

    private Object imageList(Req r, Predicate<Rec> which) {
        List<Rec> all = Store.newest(st.images).stream().filter(which).filter(i -> i.i("open") != 0 || i.l("userId") == r.uid)
                .map(i -> st.imageView(i, r.uid)).collect(Collectors.toList());
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 50)), all.size()));
    }

    private Rec ownImage(Req r) {
        Rec i = st.image(r.l(0, "assetId", "imageId", "id"));
        return i != null && i.l("userId") == r.uid ? i : null;
    }

    private Object updateImage(Req r) {
        Rec i = ownImage(r);
        if (i == null) return fail("图片不存在或不属于你");
        for (String k : new String[]{"title", "position"}) if (r.has(k)) i.put(k, r.p.get(k).trim());
        if (r.has("tag")) i.put("tag", Store.tags(r.p.get("tag")));
        return ok(st.imageView(i, r.uid));
    }

    private Object deleteImage(Req r) {
        Rec i = ownImage(r);
        if (i == null) return fail("图片不存在或不属于你");
        st.images.remove(i);
        for (Rec p : st.posts) p.ids("items").remove(i.l("id"));
        st.posts.removeIf(p -> (p.i("type") == 1 || p.i("type") == 4) && p.ids("items").isEmpty());
        return ok(null);
    }

    private List<Rec> tags() {
        List<Rec> out = new ArrayList<>();
        int n = 0;
        for (Rec t : st.seedRecs("picTags"))
            out.add(new Rec().with("id", t.l("id")).with("name", t.s("name")).with("orders", t.l("orders")).with("tag", n++).with("ischoose", false));
        return out;
    }

    /** Likes on a picture, video, post or (through action/like) a story: one id space for all. */
    private Object like(Req r, boolean add, String... names) {
        Rec t = st.byId(r.l(0, names));
        if (t == null) return fail("内容不存在或已删除");
        if (add) {
            if (t.ids("likes").add(r.uid) && t.l("userId") != r.uid)
                st.event(2, r.uid, t.l("userId"), kind(t), t.l("id"), "");
        } else {
            t.ids("likes").remove(r.uid);
        }
        return ok(new Rec().with("total", t.ids("likes").size()));
    }

    private String kind(Rec t) {
        return st.image(t.l("id")) == t ? "image" : st.post(t.l("id")) == t ? "post" : "article";
    }

    private Object likers(Req r, String... names) {
        Rec t = st.byId(r.l(0, names));
        if (t == null) return fail("内容不存在或已删除");
        List<Rec> all = st.likes(t, r.uid).recs("list");
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private Object comment(Req r, String... names) {
        Rec t = st.byId(r.l(0, names));
        if (t == null) return fail("内容不存在或已删除");
        String text = r.s("content", "comment", "text").trim();
        if (text.isEmpty()) return fail("评论内容不能为空");
        long reply = r.l(0, "replyUserId", "replyId", "toUserId", "replyUser");
        if (reply != 0 && st.user(reply) == null) return fail("回复的用户不存在");
        Rec c = st.comment(r.uid, text, reply, st.now());
        t.recs("comments").add(c);
        if (t.l("userId") != r.uid) st.event(3, r.uid, t.l("userId"), kind(t), t.l("id"), text);
        if (reply != 0 && reply != r.uid && reply != t.l("userId")) st.event(3, r.uid, reply, kind(t), t.l("id"), text);
        return ok(st.commentView(c, r.uid));
    }

    private Object commentList(Req r, String... names) {
        Rec t = st.byId(r.l(0, names));
        if (t == null) return fail("内容不存在或已删除");
        List<Rec> all = new ArrayList<>(st.comments(t, r.uid).recs("list"));
        Collections.reverse(all);
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private Object myImageComments(Req r) {
        List<Rec> all = new ArrayList<>();
        for (Rec i : st.images) {
            if (i.l("userId") != r.uid) continue;
            for (Rec c : i.recs("comments"))
                all.add(st.commentView(c, r.uid).with("imageId", i.l("id")).with("url", i.s("url")));
        }
        all.sort(Comparator.comparingLong((Rec c) -> c.l("time")).reversed());
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private Object collect(Req r, boolean add) {
        Rec i = st.image(r.l(0, "imageId", "id", "assetId"));
        if (i == null) return fail("图片不存在或已删除");
        if (add) {
            if (i.ids("collects").add(r.uid) && i.l("userId") != r.uid) st.event(4, r.uid, i.l("userId"), "image", i.l("id"), "");
        } else {
            i.ids("collects").remove(r.uid);
        }
        return ok(null);
    }

    private static long score(Rec i) {
        return i.ids("likes").size() * 3L + i.recs("comments").size() * 2L + i.ids("collects").size();
    }

    /**
     * Recommended pictures: most liked, commented and collected first; sufFixKey is the next page. The found
     * home's filters: rcimage:hot (the pictures), rcvideo (the videos), rcimage:women / rcimage:man (pictures
     * by the author's sex) and rcimage:city (pictures of authors living in the requester's city).
     */
    private Object rcImages(Req r) {
        String type = r.s("type"), kind = type.startsWith("rcimage:") ? "image" : type.equals("rcvideo") ? "video" : "";
        String city = st.user(r.uid) == null ? "" : st.user(r.uid).s("residence");
        Predicate<Rec> author = type.equals("rcimage:women") ? u -> u.i("gender") == 2 : type.equals("rcimage:man") ? u -> u.i("gender") == 1
                : type.equals("rcimage:city") ? u -> !city.isEmpty() && u.s("residence").equals(city) : u -> true;
        List<Rec> all = st.images.stream().filter(i -> i.i("open") != 0)
                .filter(i -> !kind.isEmpty() ? i.s("kind").equals(kind) && st.user(i.l("userId")) != null && author.test(st.user(i.l("userId")))
                        : type.isEmpty() || (type.equals("video") || type.equals("4") ? i.s("kind").equals("video")
                        : type.equals("image") || type.equals("1") ? i.s("kind").equals("image") : Store.matches(i.s("tag"), type)))
                .sorted(Comparator.comparingLong(FeedApi::score).thenComparingLong(i -> i.l("creatTime")).reversed())
                .collect(Collectors.toList());
        int page = r.s("sufFixKey").matches("\\d+") ? Integer.parseInt(r.s("sufFixKey")) : pageNum(r);
        List<Rec> list = Store.page(all, page, pageSize(r, 20)).stream().map(i -> st.imageView(i, r.uid)).collect(Collectors.toList());
        return ok(listData(list, all.size()).with("sufFixKey", String.valueOf(page + 1)));
    }

    private Object homeBottom(Req r) {
        List<Rec> all = Store.newest(st.images).stream().filter(i -> i.i("open") != 0 && i.s("kind").equals("image"))
                .map(i -> new Rec().with("id", i.l("id")).with("url", i.s("url")).with("width", i.i("width"))
                        .with("height", i.i("height")).with("tag", i.s("tag")).with("title", i.s("title")))
                .collect(Collectors.toList());
        return ok(Store.page(all, pageNum(r), pageSize(r, 20)));
    }

    /** Recommended users: those with pictures, the most followed first, with their latest pictures. */
    private Object rcUsers(Req r) {
        List<Rec> out = new ArrayList<>();
        List<Rec> users = new ArrayList<>(st.users);
        users.sort(Comparator.comparingInt((Rec u) -> st.fansOf(u.l("id")).size()).reversed());
        for (Rec u : users) {
            long id = u.l("id");
            if (id == r.uid || u.s("nickName").isEmpty()) continue;
            List<Rec> pics = Store.newest(st.images).stream().filter(i -> i.l("userId") == id && i.s("kind").equals("image"))
                    .limit(3).map(i -> new Rec().with("id", i.l("id")).with("url", i.s("url")).with("cdnUrl", i.s("url"))
                            .with("width", i.i("width")).with("height", i.i("height"))).collect(Collectors.toList());
            if (!pics.isEmpty()) out.add(new Rec().with("userShow", st.userView(id, r.uid)).with("imageUser", pics));
        }
        return ok(listData(Store.page(out, pageNum(r), pageSize(r, 20)), out.size()));
    }

    // ------------------------------------------------------------------ circle posts

    private Object posts(Req r, Predicate<Rec> which) {
        List<Rec> list = Store.before(Store.newest(st.posts).stream().filter(which).collect(Collectors.toList()),
                r.l(-1, "cursorIndex", "cursor"), pageSize(r, 20));
        return ok(list.stream().map(p -> st.postView(p, r.uid)).collect(Collectors.toList()));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Circle search by the tab's keyword, with optional distance, gender and video-only filters. */
    private Object searchPosts(Req r) {
        String key = r.s("key", "keyword");
        boolean gps = Boolean.parseBoolean(r.s("isgps")) || r.s("isgps").equals("1");
        double lat = r.d(0, "lat"), lon = r.d(0, "lon"), dist = r.d(0, "distance");
        int gender = r.i(0, "gender");
        boolean mp4 = Boolean.parseBoolean(r.s("mp4"));
        List<Rec> all = new ArrayList<>();
        for (Rec p : Store.newest(st.posts)) {
            Rec u = st.user(p.l("userId"));
            StringBuilder text = new StringBuilder(p.s("text"));
            for (long id : p.ids("items")) if (st.image(id) != null) text.append(' ').append(st.image(id).s("title")).append(' ').append(st.image(id).s("tag"));
            Rec t = st.topic(p.l("topicId"));
            if (t != null) text.append(' ').append(t.s("name"));
            Rec a = st.activity(p.l("activityId"));
            if (a != null) text.append(' ').append(a.s("name"));
            if (!Store.matches(text.toString(), key) || (mp4 && p.i("type") != 4) || (gender > 0 && (u == null || u.i("gender") != gender)))
                continue;
            Rec v = st.postView(p, r.uid);
            if (gps && (p.d("lat") != 0 || p.d("lon") != 0)) {
                double d = km(lat, lon, p.d("lat"), p.d("lon"));
                if (dist > 0 && d > dist) continue;
                v.put("distance", Math.round(d * 10) / 10.0);
            } else if (gps && dist > 0) {
                continue;
            }
            all.add(v);
        }
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private Object postDetail(Req r) {
        Rec p = st.post(r.l(0, "id", "actionId"));
        return p == null ? fail("动态不存在或已删除") : ok(st.postView(p, r.uid));
    }

    private Object minePosts(Req r) {
        long uid = r.l(r.uid, "userId");
        int dynType = r.i(0, "dynType", "type");
        List<Rec> mine = Store.newest(st.posts).stream().filter(p -> p.l("userId") == uid && (dynType <= 0 || p.i("type") == dynType))
                .collect(Collectors.toList());
        long cursor = r.l(-1, "cursorIndex");
        List<Rec> list = cursor > 0 ? Store.before(mine, cursor, pageSize(r, 20)) : Store.page(mine, pageNum(r), pageSize(r, 20));
        return ok(list.stream().map(p -> st.postView(p, r.uid)).collect(Collectors.toList()));
    }

    private Object deletePost(Req r) {
        Rec p = st.post(r.l(0, "actionId", "id"));
        if (p == null || p.l("userId") != r.uid) return fail("动态不存在或不属于你");
        st.posts.remove(p);
        for (long id : p.ids("items")) st.images.remove(st.image(id));
        return ok(null);
    }

    /** The latest picture post of each user, newest first. */
    private Object photographers(Req r) {
        Set<Long> seen = new LinkedHashSet<>();
        List<Rec> all = new ArrayList<>();
        for (Rec p : Store.newest(st.posts))
            if (p.i("type") == 1 && seen.add(p.l("userId"))) all.add(st.postView(p, r.uid));
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    // ------------------------------------------------------------------ topics

    private Rec topicView(Rec t) {
        List<Rec> ps = Store.newest(st.posts).stream().filter(p -> p.l("topicId") == t.l("id")).collect(Collectors.toList());
        Set<Long> users = ps.stream().map(p -> p.l("userId")).collect(Collectors.toCollection(LinkedHashSet::new));
        return new Rec().with("id", t.l("id")).with("name", t.s("name")).with("logo", Store.img(t.s("logo")))
                .with("introduce", t.s("introduce")).with("postCount", ps.size()).with("userCount", users.size())
                .with("list", users.stream().limit(8).map(u -> new Rec().with("id", u).with("avatar", st.userView(u, 0).s("avatar")))
                        .collect(Collectors.toList()));
    }

    private Object topicDetail(Req r) {
        Rec t = st.topic(r.l(0, "topicId", "id"));
        return t == null ? fail("话题不存在") : ok(topicView(t));
    }

    private Object topicUsers(Req r) {
        long topic = r.l(0, "topicId", "id");
        if (st.topic(topic) == null) return fail("话题不存在");
        Set<Long> ids = new LinkedHashSet<>();
        for (Rec p : Store.newest(st.posts)) if (p.l("topicId") == topic) ids.add(p.l("userId"));
        List<Long> all = new ArrayList<>(ids);
        int from = Math.max(0, r.i(0, "cursorIndex", "lastIndex"));
        int size = pageSize(r, 30);
        List<Rec> users = all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)).stream()
                .map(u -> st.userView(u, r.uid)).collect(Collectors.toList());
        return ok(new Rec().with("lastIndex", from + users.size()).with("users", users).with("total", all.size()));
    }

    // ------------------------------------------------------------------ activities

    private List<Rec> activities(boolean ongoing) {
        long now = System.currentTimeMillis();
        return st.seedRecs("activities").stream().filter(a -> ongoing == (a.l("endDate") >= now))
                .sorted(Comparator.comparingLong((Rec a) -> a.l("endDate")).reversed()).collect(Collectors.toList());
    }

    private List<Rec> entriesOf(long activity) {
        return Store.newest(st.images).stream().filter(i -> i.l("activityId") > 0 && (activity <= 0 || i.l("activityId") == activity))
                .collect(Collectors.toList());
    }

    private Rec activityBrief(Rec a) {
        List<Rec> es = entriesOf(a.l("id"));
        long videos = es.stream().filter(i -> i.s("kind").equals("video")).count();
        return new Rec().with("id", a.l("id")).with("name", a.s("name")).with("logoUrl", Store.img(a.s("logo")))
                .with("summary", a.s("summary")).with("page", "activity").with("type", 0)
                .with("contentType", a.i("contentType")).with("showTime", 0).with("beginDate", a.l("beginDate"))
                .with("endDate", a.l("endDate")).with("imageCount", es.size() - videos).with("vedioCount", videos)
                .with("topImageUrl", es.isEmpty() ? Store.img(a.s("logo"))
                        : es.get(0).s(es.get(0).s("kind").equals("video") ? "thumbnail" : "url"));
    }

    private Object endedActivities(Req r) {
        List<Rec> all = activities(false).stream().map(this::activityBrief).collect(Collectors.toList());
        return ok(listData(Store.page(all, pageNum(r), pageSize(r, 20)), all.size()));
    }

    private static List<Rec> byVotes(List<Rec> l) {
        List<Rec> c = new ArrayList<>(l);
        c.sort(Comparator.comparingInt((Rec i) -> i.ids("likes").size()).reversed());
        return c;
    }

    private Object activityDetail(Req r) {
        Rec a = st.activity(r.l(0, "activityId", "id"));
        if (a == null) return fail("活动不存在");
        List<Rec> es = entriesOf(a.l("id"));
        List<Rec> top = byVotes(es).stream().limit(3).map(i -> st.imageView(i, r.uid)).collect(Collectors.toList());
        Set<Long> users = es.stream().map(i -> i.l("userId")).collect(Collectors.toCollection(LinkedHashSet::new));
        List<String> urls = a.list("banners").stream().map(b -> Store.img(b.toString())).collect(Collectors.toList());
        return ok(new Rec().with("id", a.l("id")).with("name", a.s("name")).with("introduce", Store.GSON.toJson(a.get("introduce")))
                .with("summary", a.s("summary")).with("logoUrl", Store.img(a.s("logo"))).with("fullLogoUrl", String.join(",", urls))
                .with("tag", a.s("tag")).with("urls", urls).with("userCount", users.size()).with("imageCount", es.size())
                .with("beginDate", a.l("beginDate")).with("endDate", a.l("endDate")).with("creatTime", a.l("beginDate"))
                .with("partFlag", a.i("partFlag")).with("orders", a.l("id")).with("contentType", a.i("contentType"))
                .with("topImageList", top)
                .with("topUserList", users.stream().limit(10).map(u -> st.userView(u, r.uid)).collect(Collectors.toList())));
    }

    private Object brands(Req r) {
        Rec a = st.activity(r.l(0, "activityId", "id"));
        if (a == null) return fail("活动不存在");
        return ok(a.list("brands").stream().map(b -> st.userView(((Number) b).longValue(), r.uid)).collect(Collectors.toList()));
    }

    private Object brandTop(Req r) {
        Rec a = st.activity(r.l(0, "activityId", "id"));
        if (a == null) return fail("活动不存在");
        return ok(a.list("brands").isEmpty() ? List.of() : List.of(new Rec().with("coverUrl", Store.img(a.s("brandCover")))));
    }

    /** Entries of a contest (or all contests), filtered by part and user, sorted new / random / by votes. */
    private Object entries(Req r, boolean videos) {
        long activity = r.l(0, "activityId"), part = r.l(-1, "partId"), user = r.l(0, "userId");
        if (activity > 0 && st.activity(activity) == null) return fail("活动不存在");
        if (r.path.endsWith("userList") && user <= 0) user = r.uid;
        final long u = user;
        List<Rec> es = entriesOf(activity).stream().filter(i -> part <= 0 || i.l("partId") == part)
                .filter(i -> u <= 0 || i.l("userId") == u).filter(i -> !videos || i.s("kind").equals("video"))
                .collect(Collectors.toList());
        String sort = r.s("sortColumns", "sort");
        if (sort.equals("rand")) Collections.shuffle(es, new Random());
        else if (!sort.equals("id") && !r.path.equals("activityImage/list")) es = byVotes(es);
        final List<Rec> sorted = es;
        List<Rec> list = Store.page(sorted, pageNum(r), pageSize(r, 30)).stream()
                .map(i -> st.imageView(i, r.uid).with("imageCount", sorted.stream().filter(e -> e.l("userId") == i.l("userId")).count()))
                .collect(Collectors.toList());
        return ok(new Rec().with("size", list.size()).with("total", sorted.size()).with("list", list));
    }

    private Object partList(Req r) {
        Rec a = st.activity(r.l(0, "activityId", "id"));
        if (a == null) return fail("活动不存在");
        List<Rec> parts = new ArrayList<>();
        for (Object o : a.list("parts")) {
            Rec p = (Rec) o;
            parts.add(new Rec().with("id", p.l("id")).with("activityId", a.l("id")).with("name", p.s("name"))
                    .with("logoUrl", Store.img(p.s("logo"))).with("promoteCount", p.l("promoteCount"))
                    .with("imageCount", entriesOf(a.l("id")).stream().filter(i -> i.l("partId") == p.l("id")).count()));
        }
        return ok(new Rec().with("partLogoUrl", Store.img(a.s("logo"))).with("partSummary", a.s("summary"))
                .with("partIntroduce", Store.GSON.toJson(a.get("introduce"))).with("activityParts", parts));
    }

    private Rec part(long id) {
        for (Rec a : st.seedRecs("activities"))
            for (Object o : a.list("parts")) if (((Rec) o).l("id") == id) return ((Rec) o).with("activityId", a.l("id"));
        return null;
    }

    private Object partDetail(Req r) {
        Rec p = part(r.l(0, "partId", "id"));
        if (p == null) return fail("分组不存在");
        // The part page shows its introduction as plain text: the descriptions, one a line.
        List<String> text = new ArrayList<>();
        for (Object o : p.list("introduce")) text.add(((Rec) o).s("description"));
        return ok(new Rec().with("id", p.l("id")).with("activityId", p.l("activityId")).with("name", p.s("name"))
                .with("logoUrl", Store.img(p.s("logo"))).with("summary", p.s("summary"))
                .with("introduce", String.join("\n", text)));
    }

    /** Looks entries up by their number (the picture id) or their author's user id, or by words of their title. */
    private Object entrySearch(Req r) {
        String key = r.s("number", "key", "keyword", "id");
        List<Rec> found = entriesOf(0).stream().filter(i -> String.valueOf(i.l("id")).equals(key) || String.valueOf(i.l("userId")).equals(key)
                || (!key.matches("\\d+") && Store.matches(i.s("title") + " " + i.s("tag"), key)))
                .map(i -> st.imageView(i, r.uid)).collect(Collectors.toList());
        return found.isEmpty() ? fail("没有找到该作品").with("data", found) : ok(found);
    }

    private Object games(Req r) {
        return new Rec().with("Game", activities(true).stream().map(a -> new Rec().with("GameId", String.valueOf(a.l("id")))
                .with("GameTitle", a.s("name")).with("GameCover", Store.img(a.s("logo")))).collect(Collectors.toList()));
    }

    /** The promotion shown after an action; a signed-in user also gets its voucher in the promote log. */
    private Object findPromote(Req r) {
        String action = r.s("showAction", "action");
        // An upload into a contest part ("activity:<id>:<part>") gets the contest's promotion.
        String contest = action.matches("activity:\\d+:\\d+") ? action.substring(0, action.lastIndexOf(':')) : action;
        for (Rec p : st.seedRecs("promotes")) {
            if (!p.s("showAction").equals(action) && !p.s("showAction").equals(contest)) continue;
            if (r.uid != 0) {
                String code = String.valueOf(st.id()) + (System.nanoTime() % 10000);
                st.promoteLog.add(new Rec().with("userId", r.uid).with("promoteItemName", p.s("promoteItemName"))
                        .with("createTime", st.now()).with("detail", Store.GSON.toJson(new Rec().with("code", code)
                                .with("description", p.s("description")))));
            }
            return ok(new Rec().with("title", p.s("title")).with("bgPic", Store.img(p.s("bgPic")))
                    .with("contentPic", Store.img(p.s("contentPic"))).with("contentText", p.s("contentText"))
                    .with("linkUrl", p.s("linkUrl")).with("buttonType", p.i("buttonType")).with("showAction", action));
        }
        return fail("没有推广活动");
    }

    private Object promoteLog(Req r) {
        List<Rec> mine = st.promoteLog.stream().filter(p -> p.l("userId") == r.uid).collect(Collectors.toList());
        Collections.reverse(mine);
        return ok(listData(Store.page(mine, pageNum(r), pageSize(r, 20)), mine.size()));
    }

    // ------------------------------------------------------------------ uploads and publishing

    private Rec uploadView(Rec u) {
        return new Rec().with("id", u.l("id")).with("url", u.s("url")).with("cdnUrl", u.s("url")).with("md5", u.s("md5"))
                .with("size", u.l("size")).with("width", u.i("width")).with("height", u.i("height")).with("creatTime", u.l("creatTime"))
                .with("userId", 0).with("open", 1).with("title", "").with("tag", "");
    }

    private Object upload(Req r, String folder) throws Exception {
        if (r.files.isEmpty()) return fail("没有收到文件");
        List<Rec> out = new ArrayList<>();
        for (Req.Part f : r.files) out.add(uploadView(st.saveUpload(f, folder)));
        return ok(out);
    }

    /** A video and its cover picture: "file" is the video, "file1" the picture. */
    private Object uploadVideo(Req r) throws Exception {
        Rec video = null, thumb = null;
        for (Req.Part f : r.files) {
            Rec u = st.saveUpload(f, "video");
            if (u.b("video") && video == null) video = u;
            else if (thumb == null) thumb = u;
        }
        if (video == null) return fail("没有收到视频文件");
        return ok(new Rec().with("file", uploadView(video)).with("file1", thumb == null ? new Rec().with("url", "") : uploadView(thumb)));
    }

    private Object quickUpload(Req r) {
        String md5 = r.s("md5");
        for (Rec u : st.uploads) if (!md5.isEmpty() && u.s("md5").equalsIgnoreCase(md5)) return ok(List.of(uploadView(u)));
        return fail("文件不存在，请上传");
    }

    private Rec uploaded(String url) {
        String rel = Store.rel(url);
        for (Rec u : st.uploads) if (u.s("url").equals(rel)) return u;
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(JsonObject o, String k) {
        try {
            return (int) Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Checks where a new post goes: a running contest (and part), a topic, or just the circle. */
    private String target(Req r, String where, long[] ids) {
        if (where.equals("activity")) {
            Rec a = st.activity(r.l(0, "activityId", "id"));
            long now = System.currentTimeMillis();
            if (a == null) return "活动不存在";
            if (now < a.l("beginDate") || now > a.l("endDate")) return "活动不在进行中";
            long part = r.l(-1, "partId");
            if (part > 0 && (part(part) == null || part(part).l("activityId") != a.l("id"))) return "分组不存在";
            ids[0] = a.l("id");
            ids[1] = Math.max(part, 0);
        } else if (where.equals("topic")) {
            if (st.topic(r.l(0, "topicId", "id")) == null) return "话题不存在";
            ids[2] = r.l(0, "topicId", "id");
        }
        return null;
    }

    /** Publishes uploaded pictures as one circle post (into a contest or topic when asked). */
    private Object savePictures(Req r, String where) {
        long[] ids = new long[3];
        String err = target(r, where, ids);
        if (err != null) return fail(err);
        JsonArray items = r.jsonParam(true, "json", "list", "data", "images").getAsJsonArray();
        if (items.size() == 0) return fail("没有要发布的图片");
        for (JsonElement e : items)
            if (!e.isJsonObject() || uploaded(str(e.getAsJsonObject(), "url")) == null) return fail("图片未上传");
        JsonObject first = items.get(0).getAsJsonObject();
        String text = r.s("text", "groupTitle").isEmpty() ? str(first, "groupTitle") : r.s("text", "groupTitle");
        long time = st.now();
        Rec p = st.newPost(st.id(), r.uid, 1, text, time).with("activityId", ids[0]).with("partId", ids[1]).with("topicId", ids[2])
                .with("lat", r.d(0, "lat")).with("lon", r.d(0, "lon"));
        List<Rec> made = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            Rec up = uploaded(str(o, "url"));
            int w = num(o, "width") > 0 ? num(o, "width") : up.i("width"), h = num(o, "height") > 0 ? num(o, "height") : up.i("height");
            String title = str(o, "title").equals("null") ? "" : str(o, "title");
            if (title.isEmpty() && where.equals("activity")) title = text; // a contest entry is titled by the required upload title
            Rec i = st.newImage(st.id(), r.uid, up.s("url"), w, h, time).with("title", title).with("tag", Store.tags(str(o, "tag")))
                    .with("position", str(o, "position")).with("md5", up.s("md5")).with("size", up.l("size"))
                    .with("open", str(o, "open").isEmpty() ? 1 : num(o, "open")).with("postId", p.l("id"))
                    .with("activityId", ids[0]).with("partId", ids[1]).with("topicId", ids[2]);
            if (p.d("lat") == 0 && p.d("lon") == 0) p.with("lat", dbl(str(o, "lat"))).with("lon", dbl(str(o, "lon")));
            p.ids("items").add(i.l("id"));
            made.add(new Rec().with("id", i.l("id")).with("tag", i.s("tag")).with("url", i.s("url")));
        }
        st.event(5, r.uid, r.uid, "post", p.l("id"), text);
        return ok(new Rec().with("actionId", p.l("id")).with("imageId", made.get(0).l("id")).with("imageUserList", made));
    }

    /** Publishes uploaded videos as circle posts (into a contest or topic when asked). */
    private Object saveVideos(Req r, String where) {
        long[] ids = new long[3];
        String err = target(r, where, ids);
        if (err != null) return fail(err);
        JsonArray items = r.jsonParam(true, "json", "list", "data").getAsJsonArray();
        if (items.size() == 0) return fail("没有要发布的视频");
        for (JsonElement e : items)
            if (!e.isJsonObject() || uploaded(str(e.getAsJsonObject(), "url")) == null) return fail("视频未上传");
        List<Rec> made = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            Rec up = uploaded(str(o, "url"));
            long time = st.now();
            Rec p = st.newPost(st.id(), r.uid, 4, str(o, "title"), time).with("activityId", ids[0]).with("partId", ids[1])
                    .with("topicId", ids[2]);
            Rec v = st.newImage(st.id(), r.uid, up.s("url"), num(o, "width"), num(o, "height"), time).with("kind", "video")
                    .with("thumbnail", Store.rel(str(o, "thumbnail"))).with("title", str(o, "title")).with("tag", Store.tags(str(o, "tag")))
                    .with("md5", up.s("md5")).with("size", up.l("size")).with("postId", p.l("id"))
                    .with("activityId", ids[0]).with("partId", ids[1]).with("topicId", ids[2]);
            p.ids("items").add(v.l("id"));
            st.event(5, r.uid, r.uid, "post", p.l("id"), p.s("text"));
            made.add(new Rec().with("id", v.l("id")).with("vedioId", v.l("id")).with("url", v.s("url")).with("vedioUrl", v.s("url"))
                    .with("thumbnail", v.s("thumbnail")).with("width", v.i("width")).with("height", v.i("height"))
                    .with("activityId", ids[0]).with("userId", r.uid).with("voteAmount", 0).with("creatTime", time)
                    .with("actionId", p.l("id")));
        }
        return where.equals("activity") ? ok(made.get(0)) : ok(made);
    }

    private Object statistics(Req r) throws Exception {
        if (r.files.isEmpty()) return fail("没有收到文件");
        List<Rec> saved = new ArrayList<>();
        for (Req.Part f : r.files) {
            Rec u = st.saveUpload(f, "stats");
            st.stats.add(u);
            saved.add(new Rec().with("name", f.fileName).with("size", u.l("size")));
        }
        return ok(saved);
    }
}
