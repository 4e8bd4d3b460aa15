// Stand-in for the club's server: action/userjson/training.jsp (home page, classes, free classes, coaches, messages, articles).
package gymserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class TrainingApi extends Api {

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "getTrainIndex" -> index(r.me());
            case "getMyClassList" -> ok("class_array", map(newest(mine("classes", r.me()), "fitness_time"), c -> obj("class_id", c.optString("class_id"),
                    "class_name", c.optString("class_name"), "fitness_time", c.optLong("fitness_time"), "class_remark", c.optString("class_remark"),
                    "class_pic", c.optString("class_pic"))));
            case "getMyClassDetails" -> myClass(r);
            case "getFreeClassList" -> page(r, all("classes", c -> !c.has("member")), "class_array", "page_size", c -> obj("id", c.optString("class_id"),
                    "class_pic", c.optString("class_pic"), "class_name", c.optString("class_name"), "class_short", c.optString("class_short"),
                    "project_num", String.valueOf(c.optJSONArray("actions").length()), "kcal", c.optString("kcal")));
            case "getFreeClassDetails" -> freeClass(r);
            case "getCoachList" -> {
                JSONArray mine = r.me().optJSONArray("coaches");
                yield page(r, all("coaches", c -> has(mine, c.optString("coach_id"))), "coach_array", "page_size", TrainingApi::coach);
            }
            case "getCoachDetails" -> ok("coach_json", coach(need("coaches", "coach_id", r.s("coach_id"), "教练不存在")));
            case "setCoachMemberDel" -> unbind(r);
            case "setCoachMemberStatus" -> answer(r);
            case "gtMyMessageList" -> messages(r);
            case "updateMessage" -> {
                JSONObject m = r.me(), msg = need("messages", "message_id", r.s("message_id"), "消息不存在");
                if (!msg.optString("member").equals(id(m))) throw fail("消息不存在");
                yield ok("msg", "", "message_id", set(msg, "is_look", 1).optString("message_id"));
            }
            case "getTuijianList" -> page(r, newest(all("articles", a -> true), "addtime"), "newsArray", "pagesize", a -> obj("id", a.optString("id"),
                    "newstitle", a.optString("newstitle"), "addtime", date(a.optLong("addtime"), "yyyy-MM-dd"), "bigfile", a.optString("pic"),
                    "url", a.optString("url")));
            default -> null;
        };
    }

    private static JSONObject index(JSONObject me) {
        boolean unread = !all("messages", m -> m.optString("member").equals(id(me)) && m.optInt("is_look") == 0).isEmpty();
        JSONArray news = map(newest(all("articles", a -> true), "addtime"), a -> obj("id", a.optString("id"), "url", a.optString("url"),
                "newstitle", a.optString("newstitle"), "smallfile", a.optString("pic")));
        while (news.length() > 3) news.remove(3);
        return ok("hasMessage", unread ? 1 : 0, "tuijian_array", news);
    }

    private static JSONObject coach(JSONObject c) {
        JSONArray s = c.optJSONArray("specialty"), tags = new JSONArray();
        if (s == null) return copy(c); // no specialties on file: sent without the list
        for (int i = 0; i < s.length(); i++) tags.put(obj("type_name", s.optString(i)));
        return set(copy(c, "specialty"), "specialty_array", tags);
    }

    /** A class's actions: the exercise's name, unit, video and picture, and the class's sets (times x value). */
    private static JSONArray actions(JSONObject c) {
        return map(list(c.optJSONArray("actions")), a -> {
            JSONObject ex = one("exercises", "action_id", a.optString("action_id"));
            JSONArray sets = a.optJSONArray("sets"), groups = new JSONArray();
            for (int i = 0; i < sets.length(); i++) groups.put(obj("time_value", sets.optJSONArray(i).optInt(0), "value", sets.optJSONArray(i).optInt(1)));
            return obj("class_action_id", a.optString("id"), "action_name", ex.optString("title"), "video_path", ex.optString("video_path"),
                    "little_url", ex.optString("little_url"), "group_value", String.valueOf(groups.length()), "group_array", groups,
                    "unit_type", ex.optString("unit_type"));
        });
    }

    private static JSONObject myClass(Req r) {
        JSONObject me = r.me(), c = need("classes", "class_id", r.s("class_id"), "课程不存在");
        if (!c.optString("member").equals(id(me))) throw fail("课程不存在");
        JSONObject coach = one("coaches", "coach_id", c.optString("coach_id"));
        return ok("class_json", obj("class_pic", c.optString("class_pic"), "coach_headpic", coach.optString("coach_headpic"),
                "coach_name", coach.optString("coach_name"), "class_remark", c.optString("class_remark"), "class_name", c.optString("class_name"),
                "action_array", actions(c)));
    }

    private static JSONObject freeClass(Req r) {
        JSONObject c = need("classes", "class_id", r.s("class_id"), "课程不存在");
        if (c.has("member")) throw fail("课程不存在");
        return ok("class_json", obj("class_pic", c.optString("class_pic"), "class_name", c.optString("class_name"),
                "class_short", c.optString("class_short"), "class_remark", c.optString("class_remark"), "kcal", c.optString("kcal"),
                "project_num", String.valueOf(c.optJSONArray("actions").length()), "action_array", actions(c)));
    }

    private static JSONObject unbind(Req r) {
        JSONArray coaches = r.me().optJSONArray("coaches");
        if (!has(coaches, r.s("coach_id"))) throw fail("您还未绑定该教练");
        drop(coaches, r.s("coach_id"));
        return ok("msg", "已解除绑定");
    }

    /** Accepts (1) or refuses (2) a coach's pending request to add the member as a student. */
    private static JSONObject answer(Req r) {
        JSONObject me = r.me();
        String coach = r.s("coach_id");
        int status = r.i("status", 0);
        if (status != 1 && status != 2) throw fail("参数错误");
        if (!has(me.optJSONArray("requests"), coach)) throw fail("该请求已处理");
        drop(me.optJSONArray("requests"), coach);
        if (status == 1 && !has(me.optJSONArray("coaches"), coach)) me.optJSONArray("coaches").put(coach);
        return ok("msg", status == 1 ? "已添加教练" : "已拒绝");
    }

    private static JSONObject messages(Req r) {
        JSONObject me = r.me();
        return page(r, newest(mine("messages", me), "pushtime"), "message_array", "page_size", m -> {
            JSONObject c = one("coaches", "coach_id", m.optString("coach_id"));
            boolean pending = c != null && has(me.optJSONArray("requests"), c.optString("coach_id"));
            return obj("message_id", m.optString("message_id"), "title", m.optString("title"), "pushtime", date(m.optLong("pushtime"), "yyyy-MM-dd HH:mm"),
                    "content", m.optString("content"), "is_look", String.valueOf(m.optInt("is_look")), "is_into", pending ? 1 : 0,
                    "type", m.optString("type"), "coach_json", pending ? obj("coach_id", c.optString("coach_id"), "coach_age", c.optString("coach_age"),
                            "coach_name", c.optString("coach_name"), "coach_heardpic", c.optString("coach_headpic"), "coach_sex", c.optString("coach_sex")) : null);
        });
    }
}
