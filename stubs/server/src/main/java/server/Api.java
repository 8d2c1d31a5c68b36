/*
 * Part of the stand-in for the app's backend server (which can't be had): what every area of
 * handlers shares, i.e. the {success, code, msg, data} envelope and route registration.
 */
package server;

import java.util.List;
import java.util.Map;

abstract class Api {

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** The code a ".user" endpoint answers without a valid ticket; it makes the app renew its ticket. */
    static final int TICKET_INVALID = -3;

    final Store st;

    Api(Store st) {
        this.st = st;
    }

    abstract void register(Map<String, Handler> m);

    static Rec ok(Object data) {
        return new Rec().with("success", true).with("code", 0).with("msg", "").with("data", data);
    }

    static Rec fail(String msg) {
        return fail(1, msg);
    }

    static Rec fail(int code, String msg) {
        return new Rec().with("success", false).with("code", code).with("msg", msg).with("data", null);
    }

    static Rec listData(List<?> list, long total) {
        return new Rec().with("list", list).with("total", total).with("size", total);
    }

    static void on(Map<String, Handler> m, Handler h, String... paths) {
        for (String p : paths) m.put(p, h);
    }
}
