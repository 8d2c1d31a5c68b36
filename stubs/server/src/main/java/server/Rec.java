/*
 * Part of the stand-in for the app's backend server (which can't be had): one stored record
 * (a user, image, post, article, ...) as a map of named values.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Rec extends LinkedHashMap<String, Object> {

    Rec with(String k, Object v) {
        put(k, v);
        return this;
    }

    String s(String k) {
        Object v = get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    long l(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    int i(String k) {
        return (int) l(k);
    }

    double d(String k) {
        Object v = get(k);
        return v instanceof Number ? ((Number) v).doubleValue() : l(k);
    }

    boolean b(String k) {
        Object v = get(k);
        return v instanceof Boolean ? (Boolean) v : l(k) != 0;
    }

    @SuppressWarnings("unchecked")
    Set<Long> ids(String k) {
        Object v = get(k);
        if (!(v instanceof Set)) {
            Set<Long> s = new LinkedHashSet<>();
            if (v instanceof List) for (Object o : (List<Object>) v) s.add(((Number) o).longValue());
            put(k, s);
            return s;
        }
        return (Set<Long>) v;
    }

    @SuppressWarnings("unchecked")
    List<Rec> recs(String k) {
        Object v = get(k);
        if (!(v instanceof List)) {
            v = new ArrayList<Rec>();
            put(k, v);
        }
        return (List<Rec>) v;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    Rec rec(String k) {
        Object v = get(k);
        return v instanceof Rec ? (Rec) v : new Rec();
    }

    /** Converts parsed JSON into Recs, Lists, Strings, Longs/Doubles and Booleans. */
    static Object of(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Rec r = new Rec();
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) r.put(en.getKey(), of(en.getValue()));
            return r;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement x : (JsonArray) e) l.add(of(x));
            return l;
        }
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        return e.getAsString();
    }
}
