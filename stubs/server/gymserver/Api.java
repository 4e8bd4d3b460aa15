// Stand-in for the club's server: shared helpers of the stand-in's handlers (envelope, paging, state look-ups).
package gymserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class Api {

    /** Answers the request's action, or null when this path has no such action. */
    abstract JSONObject call(Req r) throws Exception;

    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static Fail fail(String msg) {
        return new Fail(msg);
    }

    static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject obj(Object... kv) {
        return set(new JSONObject(), kv);
    }

    static JSONObject ok(Object... kv) {
        return set(obj("type", true, "msg", ""), kv);
    }

    static JSONArray json(String s) {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw fail("数据格式错误");
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    static List<JSONObject> all(String name, Predicate<JSONObject> f) {
        List<JSONObject> l = list(GymServer.state.optJSONArray(name));
        l.removeIf(f.negate());
        return l;
    }

    static List<JSONObject> mine(String name, JSONObject me) {
        return all(name, o -> o.optString("member").equals(id(me)));
    }

    static JSONObject one(String name, String key, String val) {
        List<JSONObject> l = all(name, o -> o.optString(key).equals(val));
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject need(String name, String key, String val, String msg) {
        JSONObject o = one(name, key, val);
        if (o == null || val.isEmpty()) throw fail(msg);
        return o;
    }

    static JSONObject add(String name, String idKey, JSONObject o) {
        JSONArray a = GymServer.state.optJSONArray(name);
        int max = 0;
        for (int i = 0; idKey != null && i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt(idKey));
        if (idKey != null) set(o, idKey, String.valueOf(max + 1));
        a.put(o);
        return o;
    }

    static void remove(String name, JSONObject o) {
        JSONArray a = GymServer.state.optJSONArray(name);
        for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == o) a.remove(i);
    }

    static boolean has(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    static void drop(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) if (a.optString(i).equals(v)) a.remove(i);
    }

    static List<JSONObject> newest(List<JSONObject> l, String timeKey) {
        l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(timeKey)).reversed());
        return l;
    }

    static JSONArray map(List<JSONObject> l, Function<JSONObject, Object> f) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(f.apply(o));
        return a;
    }

    /** One page of rows ("pages" 1-based, "pn" rows a page, 5 by default); countKey holds the number of pages. */
    static JSONObject page(Req r, List<JSONObject> rows, String arrKey, String countKey, Function<JSONObject, Object> f) {
        int pn = Math.max(1, r.i("pn", 5)), page = Math.max(1, r.i("pages", 1));
        int from = Math.min(rows.size(), (page - 1) * pn);
        return ok(arrKey, map(rows.subList(from, Math.min(rows.size(), from + pn)), f), countKey, (rows.size() + pn - 1) / pn);
    }

    static JSONObject copy(JSONObject o, String... without) {
        try {
            JSONObject c = new JSONObject(o.toString());
            for (String k : without) c.remove(k);
            return c;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String id(JSONObject member) {
        return member.optString("userid");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    static String url(String file) {
        return GymServer.base + "/files/" + file;
    }

    static String phone(String s) {
        if (!s.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return s;
    }
}
