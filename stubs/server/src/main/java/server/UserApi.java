/*
 * Part of the stand-in for the app's backend server (which can't be had): accounts, SMS codes,
 * login tickets, profiles, follows, prompts and friend dynamics, coins, gifts, recharge orders
 * (never paid: nothing here can take money), withdrawals, reports and chat groups.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Maps each request path to a handler that reads and changes the shared Store collections: users,
 * tickets, events, coin log, orders, withdrawals, reports and groups. Registration, password, SMS
 * and QQ/WeChat logins each issue a ticket through the Store, put it on the request's setTicket,
 * and return it with the user record. Most other handlers act on the requesting user, r.uid.
 * Sending a gift moves its price from the sender's coins to the receiver's earnings and logs both
 * sides. A withdrawal converts yuan to coins at the seed rate, takes them from earnings, and
 * leaves a pending record.
 */
final class UserApi extends Api {

    UserApi(Store st) {
        super(st);
    }

    @Override
    void register(Map<String, Handler> m) {
        on(m, r -> sendCode(r, "reg"), "user/regCode");
        on(m, r -> sendCode(r, "pwd"), "user/pwdCode");
        on(m, r -> sendCode(r, "login"), "user/sendloginCode");
        on(m, this::regist, "user/regist");
        on(m, this::login, "user/login");
        on(m, this::smsLogin, "user/smsLogin");
        on(m, this::modifyPassword, "user/modifyPasswordByPhone");
        on(m, r -> oauth(r, "qqOpenId", r.s("access_token", "accessToken", "token")), "oauth/qqLogin");
        on(m, r -> oauth(r, "wxOpenId", r.s("code", "access_token")), "oauth/wxLogin");
        on(m, this::logout, "user/logout");
        on(m, this::resetTicket, "user/resetTicket");
        on(m, r -> ok(me(r.uid, r.uid)), "user/info.user");
        on(m, this::otherInfo, "user/info/*");
        on(m, this::update, "user/update.user");
        on(m, r -> st.seed.rec("dict"), "basedata/all");
        on(m, this::checkUserInfo, "user/checkUserInfo.user");
        on(m, this::createGroup, "easemob/createChatGroup.user");
        on(m, r -> follow(r, true), "userFollow/save.user");
        on(m, r -> follow(r, false), "userFollow/cancel.user");
        on(m, this::followList, "userFollow/list/v1.1");
        on(m, this::fansList, "userFollow/followMe");
        on(m, this::prompts, "msg/minev1_1.user");
        on(m, this::dynamics, "dynamic/mine/v1.2.user");
        on(m, this::account, "account/info.user");
        on(m, r -> ok(!st.user(r.uid).s("wxOpenId").isEmpty()), "account/hasBind.user");
        on(m, this::bind, "account/bind.user");
        on(m, this::withdraw, "account/sendRedpack.user");
        on(m, r -> ok(st.seedRecs("coinPackages")), "reward/comboListAndroid");
        on(m, this::gifts, "reward/propList");
        on(m, this::sendGift, "reward/userPresent.user");
        on(m, this::coinLog, "reward/accountLog.user");
        on(m, this::createOrder, "recharge/createOrder.user");
        on(m, this::orderState, "recharge/informSyn.user");
        on(m, r -> report(r, "image", "imageId", "id", "assetId"), "imageUser/report.user");
        on(m, r -> report(r, "user", "userId", "id"), "user/report.user");
        on(m, r -> report(r, "video", "vedioId", "videoId", "id"), "vedioUser/report.user");
        on(m, r -> report(r, "article", "articleId", "articleSysId", "id"), "articleSys/report.user");
    }

    // ------------------------------------------------------------------ accounts and tickets

    private Rec byPhone(String phone) {
        for (Rec u : st.users) if (!phone.isEmpty() && phone.equals(u.s("phone"))) return u;
        return null;
    }

    /** The account data the app stores as the current user, with the id it uses as its token. */
    private Rec me(long uid, long viewer) {
        Rec v = st.userView(uid, viewer);
        Rec d = new Rec();
        d.putAll(v);
        return d.with("user", v).with("followed", st.follows(viewer, uid)).with("tokenValue", String.valueOf(uid))
                .with("isNewUser", false);
    }

    private Rec loggedIn(Req r, Rec u, boolean isNew) {
        r.setTicket = st.issueTicket(u.l("id"));
        return ok(me(u.l("id"), u.l("id")).with("isNewUser", isNew).with("ticket", r.setTicket));
    }

    private Object sendCode(Req r, String purpose) {
        String phone = r.s("phoneNumber", "phone");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        String sign = r.s("sign");
        if (!sign.isEmpty() && !sign.equalsIgnoreCase(Store.md5(r.s("nonce") + "|" + phone + "|SIGN_KEY")))
            return fail("签名错误");
        boolean exists = byPhone(phone) != null;
        if (purpose.equals("reg") && exists) return fail("该手机号已注册");
        if (!purpose.equals("reg") && !exists) return fail("该手机号未注册");
        st.sendCode(phone, purpose);
        return ok(null).with("msg", "验证码已发送");
    }

    private static boolean pwdOk(Rec u, String given) {
        return !given.isEmpty() && (Store.md5(given).equals(u.s("pwd")) || given.equalsIgnoreCase(u.s("pwd")));
    }

    private Object regist(Req r) {
        String phone = r.s("phoneNumber", "phone"), pwd = r.s("passWord", "password");
        if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        if (pwd.length() < 6) return fail("密码至少6位");
        if (byPhone(phone) != null) return fail("该手机号已注册");
        if (!st.checkCode(phone, "reg", r.s("code"))) return fail("验证码错误或已过期");
        Rec u = st.newUser(st.id(), phone, "", Store.md5(pwd), st.now());
        return loggedIn(r, u, true);
    }

    private Object login(Req r) {
        String name = r.s("userName", "phoneNumber", "phone"), pwd = r.s("passWord", "password");
        for (Rec u : st.users) {
            if (name.isEmpty() || !(name.equals(u.s("phone")) || name.equalsIgnoreCase(u.s("userName")))) continue;
            return pwdOk(u, pwd) ? loggedIn(r, u, false) : fail("密码错误");
        }
        return fail("用户不存在");
    }

    private Object smsLogin(Req r) {
        String phone = r.s("phoneNumber", "phone");
        Rec u = byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (!st.checkCode(phone, "login", r.s("code"))) return fail("验证码错误或已过期");
        return loggedIn(r, u, false);
    }

    private Object modifyPassword(Req r) {
        String phone = r.s("phoneNumber", "phone"), pwd = r.s("newPassword", "passWord", "password");
        Rec u = byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (pwd.length() < 6) return fail("密码至少6位");
        if (!st.checkCode(phone, "pwd", r.s("code"))) return fail("验证码错误或已过期");
        u.put("pwd", Store.md5(pwd));
        st.tickets.values().removeIf(t -> t.l("uid") == u.l("id"));
        return loggedIn(r, u, false);
    }

    /** QQ/WeChat sign-in: the open id names the account; the first sign-in creates it. */
    private Object oauth(Req r, String key, String token) {
        String openId = r.s("openid", "openId");
        if (openId.isEmpty() || token.isEmpty()) return fail("授权信息不完整");
        for (Rec u : st.users) if (openId.equals(u.s(key))) return loggedIn(r, u, false);
        Rec u = st.newUser(st.id(), "", "", "", st.now()).with(key, openId);
        return loggedIn(r, u, true);
    }

    private Object logout(Req r) {
        for (String t : r.tickets) st.tickets.remove(t);
        return ok(null);
    }

    /** A known ticket, even an expired one, is exchanged for a fresh ticket. */
    private Object resetTicket(Req r) {
        List<String> cands = new ArrayList<>();
        if (!r.s("ticket").isEmpty()) cands.add(r.s("ticket"));
        cands.addAll(r.tickets);
        for (String t : cands) {
            Rec old = st.tickets.remove(t);
            if (old != null && st.user(old.l("uid")) != null) {
                r.setTicket = st.issueTicket(old.l("uid"));
                return ok(new Rec().with("ticket", r.setTicket).with("id", old.l("uid")));
            }
        }
        return fail("请重新登录");
    }

    private Object otherInfo(Req r) {
        String tail = r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("^qj", "");
        long id;
        try {
            id = Long.parseLong(tail);
        } catch (NumberFormatException e) {
            return fail("用户不存在");
        }
        if (st.user(id) == null) return fail("用户不存在");
        return ok(me(id, r.uid));
    }

    private Object update(Req r) {
        Rec u = st.user(r.uid);
        long asked = r.l(0, "userId");
        if (asked != 0 && asked != r.uid) return fail("只能修改自己的资料");
        for (String k : Store.PROFILE) {
            if (!r.has(k)) continue;
            String v = r.p.get(k);
            u.put(k, k.equals("avatar") || k.equals("bgUrl") ? Store.rel(v) : v);
        }
        if (r.has("gender")) u.put("gender", r.i(0, "gender"));
        if (r.has("birthday")) u.put("birthday", r.l(0, "birthday"));
        return ok(st.userView(r.uid, r.uid));
    }

    private Object checkUserInfo(Req r) {
        Rec u = st.user(r.uid);
        String missing = u.s("nickName").isEmpty() ? "请先设置昵称" : u.s("avatar").isEmpty() ? "请先设置头像" : "";
        return ok(missing.isEmpty()).with("msg", missing);
    }

    private Object createGroup(Req r) {
        String name = r.s("groupName");
        if (name.isEmpty()) return fail("群名称不能为空");
        Rec g = new Rec().with("id", st.id()).with("groupName", name).with("desc", r.s("desc")).with("owner", r.uid)
                .with("open", Boolean.parseBoolean(r.s("open"))).with("approval", Boolean.parseBoolean(r.s("approval")))
                .with("maxusers", r.i(200, "maxusers")).with("members", r.s("members")).with("creatTime", st.now());
        st.groups.add(g);
        return ok(g);
    }

    // ------------------------------------------------------------------ follows

    private Object follow(Req r, boolean add) {
        long target = r.l(0, "userId", "followId", "id");
        if (st.user(target) == null) return fail("用户不存在");
        if (target == r.uid) return fail("不能关注自己");
        Rec me = st.user(r.uid);
        if (add) {
            if (me.ids("follows").add(target)) st.event(1, r.uid, target, "user", target, "");
        } else {
            me.ids("follows").remove(target);
        }
        return ok(null);
    }

    /** Whom the list is seen by: the ticket's user, else the user whose list it is. */
    private static long viewer(Req r, long owner) {
        return r.uid != 0 ? r.uid : owner;
    }

    private Object followList(Req r) {
        long uid = r.l(r.uid, "userId", "id");
        Rec u = st.user(uid);
        if (u == null) return fail("用户不存在");
        List<Rec> all = new ArrayList<>();
        for (long f : u.ids("follows")) if (st.user(f) != null) all.add(st.userView(f, viewer(r, uid)));
        return ok(Store.page(all, r.i(1, "pageNum"), r.i(360, "pageSize")));
    }

    private Object fansList(Req r) {
        long uid = r.l(r.uid, "followId", "userId", "id");
        if (st.user(uid) == null) return fail("用户不存在");
        List<Rec> all = st.fansOf(uid).stream().map(f -> st.userView(f.l("id"), viewer(r, uid))).collect(Collectors.toList());
        return ok(listData(Store.page(all, r.i(1, "pageNum"), r.i(360, "pageSize")), all.size()));
    }

    // ------------------------------------------------------------------ prompts and dynamics

    /** The target of an event in the FriednDynamicTargetData shape, or null when it is gone. */
    private Rec target(Rec e, long viewer) {
        long id = e.l("targetId");
        switch (e.s("kind")) {
            case "user": {
                if (st.user(id) == null) return null;
                Rec u = st.userView(id, viewer);
                return new Rec().with("id", id).with("userId", id).with("type", 0).with("nickName", u.s("nickName"))
                        .with("avatar", u.s("avatar")).with("content", "[]").with("user", u);
            }
            case "image": {
                Rec i = st.image(id);
                if (i == null) return null;
                Rec v = st.imageView(i, viewer);
                Rec c = new Rec().with("id", id).with("url", i.s("url")).with("width", i.i("width")).with("height", i.i("height"))
                        .with("title", i.s("title"));
                boolean video = i.s("kind").equals("video");
                return v.with("type", video ? 4 : 1).with("url", video ? i.s("thumbnail") : i.s("url"))
                        .with("content", Store.GSON.toJson(List.of(c))).with("text", i.s("title"))
                        .with("nickName", v.rec("user").s("nickName")).with("avatar", v.rec("user").s("avatar"));
            }
            case "post": {
                Rec p = st.post(id);
                if (p == null) return null;
                Rec v = st.postView(p, viewer);
                Rec first = p.ids("items").isEmpty() ? null : st.image(p.ids("items").iterator().next());
                if (first != null)
                    v.with("url", first.s("url")).with("cdnUrl", first.s("url")).with("width", first.i("width"))
                            .with("height", first.i("height"));
                return v.with("nickName", v.rec("user").s("nickName")).with("avatar", v.rec("user").s("avatar"));
            }
            default:
                return null;
        }
    }

    private List<Rec> eventViews(List<Rec> events, long viewer) {
        List<Rec> out = new ArrayList<>();
        for (Rec e : events) {
            Rec t = target(e, viewer);
            if (t == null) continue;
            int dataType = e.s("kind").equals("user") ? 1 : e.s("kind").equals("post") ? 2 : 3;
            out.add(new Rec().with("act", e.i("act")).with("actTime", e.l("actTime")).with("userId", e.l("operatorId"))
                    .with("operator", st.userView(e.l("operatorId"), viewer)).with("target", t)
                    .with("dataId", String.valueOf(e.l("targetId"))).with("dataType", dataType).with("content", e.s("content")));
        }
        return out;
    }

    private static List<Rec> newestEvents(List<Rec> l) {
        List<Rec> c = new ArrayList<>(l);
        c.sort((a, b) -> Long.compare(b.l("actTime"), a.l("actTime")));
        return c;
    }

    private Object prompts(Req r) {
        long cursor = r.l(-1, "cursorIndex", "cursor");
        List<Rec> mine = newestEvents(st.events).stream()
                .filter(e -> e.l("ownerId") == r.uid && e.l("operatorId") != r.uid && e.i("act") <= 3)
                .filter(e -> cursor <= 0 || e.l("actTime") > cursor) // cursorIndex: when the app last got prompts
                .limit(r.i(30, "pageSize", "count")).collect(Collectors.toList());
        return ok(eventViews(mine, r.uid));
    }

    private Object dynamics(Req r) {
        Rec me = st.user(r.uid);
        List<Rec> theirs = newestEvents(st.events).stream()
                .filter(e -> me.ids("follows").contains(e.l("operatorId")) && !e.s("kind").equals("article"))
                .collect(Collectors.toList());
        return ok(Store.page(eventViews(theirs, r.uid), r.i(1, "pageNum"), r.i(30, "pageSize")));
    }

    // ------------------------------------------------------------------ coins, gifts, orders

    private long rate() {
        return Math.max(1, st.seed.l("coinRate"));
    }

    private void coin(long uid, String what, long coins) {
        st.coinLog.add(new Rec().with("id", st.id()).with("userId", uid).with("title", what).with("amount", coins)
                .with("createTime", st.now()).with("creatTime", st.now()));
    }

    private Object account(Req r) {
        Rec u = st.user(r.uid);
        return ok(new Rec().with("availBalance", u.l("coins")).with("withdrawBalance", u.l("earnings"))
                .with("actualMoney", String.format("%.2f", u.l("earnings") / (double) rate())));
    }

    private Object bind(Req r) {
        String openId = r.s("openId", "openid");
        if (openId.isEmpty()) return fail("微信授权信息不完整");
        for (Rec o : st.users)
            if (o.l("id") != r.uid && openId.equals(o.s("wxOpenId"))) return fail("该微信已绑定其他账号");
        st.user(r.uid).with("wxOpenId", openId).with("wxUnionId", r.s("unionId", "unionid"));
        return ok(true);
    }

    /** A withdrawal request (yuan) from gift earnings to the bound WeChat; it stays pending here. */
    private Object withdraw(Req r) {
        Rec u = st.user(r.uid);
        if (u.s("wxOpenId").isEmpty()) return fail("请先绑定微信");
        double yuan = r.d(0, "amount", "money", "total");
        long coins = Math.round(yuan * rate());
        if (coins <= 0) return fail("提现金额不正确");
        if (coins > u.l("earnings")) return fail("可提现余额不足");
        u.put("earnings", u.l("earnings") - coins);
        coin(r.uid, "提现", -coins);
        Rec w = new Rec().with("id", st.id()).with("userId", r.uid).with("amount", yuan).with("state", "pending")
                .with("openId", u.s("wxOpenId")).with("createTime", st.now());
        st.withdrawals.add(w);
        return ok(w);
    }

    private Rec giftView(Rec g) {
        return new Rec().with("id", g.l("id")).with("name", g.s("name")).with("bgPic", Store.img(g.s("bgPic")))
                .with("qjMoney", g.l("qjMoney")).with("createTime", 0L).with("sort", g.l("id")).with("status", 1)
                .with("animation", "/files/seed/" + g.s("bgPic") + ".gif").with("animationSeconds", g.d("animationSeconds"));
    }

    private Object gifts(Req r) {
        return ok(st.seedRecs("gifts").stream().map(this::giftView).collect(Collectors.toList()));
    }

    private Object sendGift(Req r) {
        long to = r.l(0, "toUserId", "userId", "receiveUserId");
        Rec gift = st.find(st.seedRecs("gifts"), r.l(0, "presentId", "propId", "giftId", "id"));
        if (st.user(to) == null) return fail("用户不存在");
        if (to == r.uid) return fail("不能送礼物给自己");
        if (gift == null) return fail("礼物不存在");
        long count = Math.max(1, r.l(1, "count", "num"));
        long price = gift.l("qjMoney") * count;
        Rec me = st.user(r.uid);
        if (me.l("coins") < price) return fail("QJ币余额不足");
        me.put("coins", me.l("coins") - price);
        st.user(to).put("earnings", st.user(to).l("earnings") + price);
        coin(r.uid, "送出" + gift.s("name"), -price);
        coin(to, "收到" + gift.s("name"), price);
        return ok(new Rec().with("presentId", gift.l("id")).with("toUserId", to).with("count", count)
                .with("availBalance", me.l("coins")));
    }

    private Object coinLog(Req r) {
        List<Rec> mine = Store.newest(st.coinLog.stream().filter(c -> c.l("userId") == r.uid).collect(Collectors.toList()));
        return ok(listData(Store.page(mine, r.i(1, "pageNum", "page"), r.i(20, "pageSize")), mine.size()));
    }

    private Object createOrder(Req r) {
        Rec combo = st.find(st.seedRecs("coinPackages"), r.l(0, "comboId", "id"));
        if (combo == null) return fail("充值套餐不存在");
        String id = "R" + st.id() + System.currentTimeMillis() % 100000;
        Rec o = new Rec().with("id", id).with("userId", r.uid).with("comboId", combo.l("id")).with("price", combo.d("price"))
                .with("qjMoney", combo.l("qjMoney")).with("paid", false).with("createTime", st.now());
        st.orders.add(o);
        String info = "out_trade_no=" + id + "&subject=QJ" + combo.l("qjMoney") + "&total_amount=" + combo.s("price");
        return ok(new Rec().with("id", id).with("orderInfo", info).with("price", combo.d("price")));
    }

    /** code 2000 would mean paid; nothing here can pay, so an order stays unpaid. */
    private Object orderState(Req r) {
        String id = r.s("orderId", "id", "outTradeNo");
        for (Rec o : st.orders) {
            if (!o.s("id").equals(id)) continue;
            if (o.l("userId") != r.uid) return fail("订单不存在");
            return o.b("paid") ? ok(o).with("code", 2000) : fail(1, "订单未支付").with("data", o);
        }
        return fail("订单不存在");
    }

    private Object report(Req r, String kind, String... names) {
        long id = r.l(0, names);
        boolean known = kind.equals("user") ? st.user(id) != null : kind.equals("article") ? st.article(id) != null || st.post(id) != null
                : st.image(id) != null || st.post(id) != null;
        if (!known) return fail("举报对象不存在");
        st.reports.add(new Rec().with("id", st.id()).with("kind", kind).with("targetId", id).with("userId", r.uid)
                .with("reason", r.s("reason", "content")).with("creatTime", st.now()));
        return ok(null).with("msg", "举报成功");
    }
}
