// Stand-in for the club's server: action/userjson/smart_record.jsp (exercise types and exercises, the member's daily training records and note).
package gymserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class SmartRecordApi extends Api {
    private static final String[] UNITS = {"个", "千克", "千米", "分钟", "千卡"};

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "getClassActionType" -> ok("action_type_array", GymServer.state.optJSONArray("action_types"));
            case "getActionList" -> {
                String type = r.s("action_type_id"), title = r.s("title").trim();
                if (type.isEmpty() && title.isEmpty()) throw fail("请输入搜索内容");
                yield ok("action_array", map(all("exercises", e -> type.isEmpty() ? e.optString("title").contains(title)
                        : e.optString("action_type_id").equals(type)), e -> obj("action_id", e.optString("action_id"), "title", e.optString("title"),
                        "unit_type", e.optString("unit_type"), "unit_name", UNITS[e.optInt("unit_type")])));
            }
            case "recordData" -> record(r);
            case "getDataByDate" -> day(r);
            case "delData" -> {
                JSONObject rec = need("records", "data_id", r.s("data_id"), "记录不存在");
                if (!rec.optString("member").equals(id(r.me()))) throw fail("记录不存在");
                remove("records", rec);
                yield ok("msg", "删除成功");
            }
            case "setRecordPic" -> {
                JSONObject me = r.me();
                JSONArray pics = json(r.s("pic_array").isEmpty() ? "[]" : r.s("pic_array"));
                List<JSONObject> notes = onDay(mine("notes", me), "create_time", now());
                JSONObject note = notes.isEmpty() ? add("notes", null, obj("member", id(me))) : notes.get(0);
                set(note, "remark", r.s("remark"), "pic_array", pics, "create_time", now());
                yield ok("msg", "保存成功");
            }
            default -> null;
        };
    }

    private static List<JSONObject> onDay(List<JSONObject> l, String timeKey, long seconds) {
        String day = date(seconds, "yyyyMMdd");
        l.removeIf(o -> !date(o.optLong(timeKey), "yyyyMMdd").equals(day));
        return l;
    }

    private static JSONObject record(Req r) {
        JSONObject me = r.me(), ex = need("exercises", "action_id", r.s("action_id"), "动作不存在");
        if (r.d("time_value", 0) <= 0 || r.d("data_value", 0) <= 0) throw fail("请输入正确的数值");
        add("records", "data_id", obj("member", id(me), "action_id", ex.optString("action_id"), "fitness_time", (long) r.d("fitness_time", now()),
                "time_value", r.s("time_value").trim(), "data_value", r.s("data_value").trim()));
        return ok("msg", "记录成功");
    }

    /** The day's records, its note and pictures, and the sets (time_value) summed by exercise type 1-6. */
    private static JSONObject day(Req r) {
        JSONObject me = r.me();
        long stamp = (long) r.d("getStamp", now());
        List<JSONObject> recs = onDay(mine("records", me), "fitness_time", stamp);
        recs.sort((a, b) -> Long.compare(a.optLong("fitness_time"), b.optLong("fitness_time")));
        double[] sums = new double[7];
        JSONArray data = map(recs, x -> {
            JSONObject ex = one("exercises", "action_id", x.optString("action_id"));
            sums[Math.min(6, Math.max(0, ex.optInt("action_type_id")))] += x.optDouble("time_value", 0);
            return obj("data_id", x.optString("data_id"), "fitness_name", ex.optString("title"), "time_value", x.optString("time_value"),
                    "data_value", x.optString("data_value"), "unit_type", ex.optString("unit_type"));
        });
        JSONObject types = new JSONObject();
        for (int i = 1; i <= 6; i++) set(types, "fitness_type" + i, (int) Math.round(sums[i]));
        List<JSONObject> notes = onDay(mine("notes", me), "create_time", stamp);
        JSONObject note = notes.isEmpty() ? obj("remark", "", "create_time", 0, "pic_array", new JSONArray()) : copy(notes.get(0), "member");
        return ok("data_array", data, "picJson", note, "fitness_type_json", types);
    }
}
