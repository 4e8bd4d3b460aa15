// Stand-in for the club's server: action/clockjson/clockTwo.jsp (check-in and member info for the club device whose code was scanned).
package gymserver;

import org.json.JSONObject;

final class ClockApi extends Api {

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "appDaKa" -> checkIn(r);
            case "addMemberScanForInfo" -> scan(r);
            default -> null;
        };
    }

    private JSONObject checkIn(Req r) {
        JSONObject m = r.me(), d = need("devices", "mac", r.s("mac"), "无效的二维码");
        String today = date(now(), "yyyyMMdd");
        if (!all("checkins", c -> c.optString("member").equals(id(m)) && date(c.optLong("time"), "yyyyMMdd").equals(today)).isEmpty()) {
            throw fail("今天已经打过卡了");
        }
        add("checkins", null, obj("member", id(m), "mac", d.optString("mac"), "time", now()));
        return ok("msg", "打卡成功，欢迎光临" + d.optString("name"));
    }

    private JSONObject scan(Req r) {
        JSONObject m = r.me(), d = need("devices", "mac", r.s("mac"), "无效的二维码");
        set(d, "member", id(m), "time", now());
        return ok("msg", "已将您的信息发送到" + d.optString("name"));
    }
}
