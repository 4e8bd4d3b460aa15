// Stand-in for the club's server: action/userjson/uppagepost.jsp (UpdateUserInfo, multipart with an optional avatar img0).
package gymserver;

import org.json.JSONObject;

final class UpPagePostApi extends Api {

    @Override
    JSONObject call(Req r) {
        if (!r.action.equals("UpdateUserInfo")) return null;
        JSONObject m = r.me();
        String name = r.s("mem_name").trim();
        if (name.isEmpty()) throw fail("昵称不能为空");
        byte[] img = r.files.get("img0");
        if (img != null && img.length > 0) {
            String file = "avatar" + id(m) + "_" + System.currentTimeMillis() + ".jpg";
            GymServer.files.put(file, img);
            set(m, "headpic", url(file));
        }
        set(m, "name", name, "sex", r.i("mem_sex", m.optInt("sex")), "birth", (long) r.d("mem_birth", m.optLong("birth")),
                "height", r.i("mem_shengao", m.optInt("height")), "weight", r.i("mem_tizhong", m.optInt("weight")));
        return ok("msg", "保存成功", "mem_headpic", m.optString("headpic"));
    }
}
