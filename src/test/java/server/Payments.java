package server;

/** Payment for tests only: the replacement server itself can't pay an order. */
public final class Payments {

    /** Marks a recharge order as paid, as the payment service's notice would, and credits its coins. */
    public static void payOrder(String orderId) {
        ReplacementServer s = ReplacementServer.last;
        if (s == null) return;
        synchronized (s.store) {
            for (Rec o : s.store.orders)
                if (o.s("id").equals(orderId) && !o.b("paid")) {
                    o.put("paid", true);
                    Rec u = s.store.user(o.l("userId"));
                    u.put("coins", u.l("coins") + o.l("qjMoney"));
                }
        }
    }
}
