// Stand-in for the club's server: action/userjson/memberFile.jsp (the member's file: body test summary, fitness tests, posture records).
package gymserver;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MemberFileApi extends Api {

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "getFileTice" -> tice(r.me());
            case "getFileTineng" -> {
                List<JSONObject> tests = newest(mine("tineng", r.me()), "tice_time");
                Collections.reverse(tests);
                JSONObject out = ok("standard_json", GymServer.state.optJSONObject("tineng_standard"));
                for (JSONObject item : all("tineng_items", i -> true)) {
                    String key = item.optString("key");
                    set(out, key + "Array", map(tests, t -> obj("tinengTime", t.optLong("tice_time"), "value", t.optInt(key))));
                }
                yield out;
            }
            case "getFileTitai" -> titai(r.me());
            case "getTiceItemList" -> {
                if (r.i("type", 0) != 1) throw fail("未知类型");
                yield ok("item_array", map(all("tineng_items", i -> true), i -> obj("item_name", i.optString("item_name"))));
            }
            case "getMemberTinengList" -> page(r, newest(mine("tineng", r.me()), "tice_time"), "dataArray", "page_size", t -> obj(
                    "tice_time", t.optLong("tice_time"), "summary", summary(t), "tineng_result", map(all("tineng_items", i -> t.has(i.optString("key"))), i -> obj(
                            "first_result", t.optString(i.optString("key")), "first_unit", i.optString("unit"), "second_result", "0", "second_unit", ""))));
            case "getMemberTitaiList" -> {
                List<JSONObject> records = newest(mine("titai", r.me()), "tice_time");
                yield set(page(r, records, "dataArray", "page_size", MemberFileApi::posture), "counts", records.size());
            }
            default -> null;
        };
    }

    /** 1 below lo, 2 within, 3 above hi. */
    private static int level(double v, double lo, double hi) {
        return v < lo ? 1 : v > hi ? 3 : 2;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** The latest body test, with weight, fat rate and (skeletal) muscle rate rated against the member's height and sex. */
    private static JSONObject tice(JSONObject me) {
        List<JSONObject> tests = newest(mine("tice", me), "tice_time");
        if (tests.isEmpty()) throw fail("暂无体测数据");
        JSONObject t = tests.get(0);
        boolean male = me.optInt("sex", 1) == 1;
        double w = t.optDouble("mem_weight"), h = t.optDouble("mem_height") / 100, fat = t.optDouble("tizhilv");
        double muscle = t.optDouble("gugejizhongliang");
        int wt = level(w, 0.9 * 22 * h * h, 1.1 * 22 * h * h), ft = level(fat, male ? 10 : 18, male ? 20 : 28), mt = level(muscle, male ? 40 : 30, male ? 50 : 40);
        String advice = (wt == 3 ? "体重偏高，注意控制饮食；" : wt == 1 ? "体重偏低，注意补充营养；" : "")
                + (ft == 3 ? "体脂率偏高，建议增加有氧运动；" : ft == 1 ? "体脂率偏低，注意均衡饮食；" : "")
                + (mt == 1 ? "肌肉率偏低，建议加强力量训练；" : "");
        return ok("fen", t.optString("score"), "sui", t.optString("body_age"), "jianyi", advice.isEmpty() ? "各项指标正常，请继续保持" : advice,
                "bmi", round1(w / h / h), "weight", w, "weightType", wt, "tizhilv", fat, "tizhilvType", ft, "jiroulv", muscle, "jiroulvType", mt);
    }

    /** The items of a fitness test outside the standard. */
    private static String summary(JSONObject t) {
        JSONObject std = GymServer.state.optJSONObject("tineng_standard");
        StringBuilder s = new StringBuilder();
        for (JSONObject i : all("tineng_items", x -> true)) {
            String k = i.optString("std");
            double v = t.optDouble(i.optString("key"));
            if (v < std.optDouble(k + "_min", std.optDouble(k))) s.append(s.length() > 0 ? "，" : "").append(i.optString("item_name")).append("偏低");
            if (v > std.optDouble(k + "_max", Double.MAX_VALUE)) s.append(s.length() > 0 ? "，" : "").append(i.optString("item_name")).append("偏高");
        }
        return s.length() == 0 ? "各项达标" : s.toString();
    }

    private static JSONArray findings(JSONArray options) {
        JSONObject advice = GymServer.state.optJSONObject("advice");
        JSONArray a = new JSONArray();
        for (int i = 0; i < options.length(); i++) a.put(obj("option", options.optString(i), "advice", advice.optString(options.optString(i))));
        return a;
    }

    private static JSONObject posture(JSONObject t) {
        JSONArray pics = t.optJSONArray("pics"), tvs = t.optJSONArray("tvs"), picTitles = GymServer.state.optJSONArray("titai_pics"),
                tvTitles = GymServer.state.optJSONArray("titai_tvs"), tp = new JSONArray(), tv = new JSONArray();
        for (int i = 0; i < pics.length(); i++) if (!pics.isNull(i)) tp.put(obj("pic_id", i, "title", picTitles.optString(i), "picurl", pics.optString(i)));
        for (int i = 0; i < tvs.length(); i++) {
            if (!tvs.isNull(i)) tv.put(obj("tv_id", i, "title", tvTitles.optString(i), "little_url", tvs.optJSONArray(i).optString(0), "tvurl", tvs.optJSONArray(i).optString(1)));
        }
        return obj("tice_time", t.optLong("tice_time"), "tice_pic", tp, "tice_tv", tv, "tice_back", findings(t.optJSONArray("back")),
                "tice_side", findings(t.optJSONArray("side")));
    }

    /** The latest posture record's findings other than normal, by body part (parts without any left out), with their advice. */
    private static JSONObject titai(JSONObject me) {
        JSONObject out = ok("toubu", new JSONArray(), "qugan", new JSONArray(), "tunbu", new JSONArray(), "tuibu", new JSONArray());
        List<JSONObject> records = newest(mine("titai", me), "tice_time");
        JSONObject rows = GymServer.state.optJSONObject("titai_rows"), advice = GymServer.state.optJSONObject("advice");
        for (String side : records.isEmpty() ? new String[0] : new String[]{"back", "side"}) {
            JSONArray options = records.get(0).optJSONArray(side), parts = rows.optJSONArray(side);
            for (int i = 0; i < options.length(); i++) {
                String o = options.optString(i);
                JSONArray part = parts.optJSONArray(i);
                if (!o.equals("正常")) out.optJSONArray(part.optString(1)).put(part.optString(0) + "：" + o + "，" + advice.optString(o));
            }
        }
        for (String part : new String[]{"toubu", "qugan", "tunbu", "tuibu"}) if (out.optJSONArray(part).length() == 0) out.remove(part);
        return out;
    }
}
