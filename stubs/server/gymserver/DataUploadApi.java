// Stand-in for the club's server: action/userjson/data_upload.jsp (the member's body-composition tests from the scale).
package gymserver;

import org.json.JSONObject;

final class DataUploadApi extends Api {
    private static final String[] FIELDS = {"body_age", "mem_height", "tizhilv", "shentishuifen", "gugejizhongliang", "lipid_index",
            "shentizhiliangzhishu", "basal_metabolism", "ancient_mine", "mem_weight", "upper_limb", "half_body", "lower_limb", "score"};

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "getMemberTiceList" -> page(r, newest(mine("tice", r.me()), "tice_time"), "dataArray", "page_size", t -> copy(t, "member"));
            case "delTiceById" -> {
                JSONObject t = need("tice", "tice_id", r.s("id"), "记录不存在");
                if (!t.optString("member").equals(id(r.me()))) throw fail("记录不存在");
                remove("tice", t);
                yield ok("msg", "删除成功");
            }
            case "setMemberMeasure" -> {
                JSONObject t = obj("member", id(r.me()), "tice_time", (long) r.d("tice_time", now()));
                if (r.d("mem_weight", 0) <= 0 || r.d("mem_height", 0) <= 0) throw fail("体测数据不完整");
                for (String f : FIELDS) set(t, f, r.s(f));
                add("tice", "tice_id", t);
                yield ok("msg", "上传成功");
            }
            default -> null;
        };
    }
}
