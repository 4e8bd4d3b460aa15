// Stand-in for the club's server: action/userjson/mall.jsp (sparring partners, reservations, applications, the upload token).
package gymserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

final class MallApi extends Api {

    @Override
    JSONObject call(Req r) {
        return switch (r.action) {
            case "getSparringList" -> {
                int type = r.i("type", 0);
                yield page(r, newest(all("sparring", s -> type == 0 || s.optInt("mem_sex") == type), "create_time"), "array", "page_size", s -> s);
            }
            case "addReserve" -> {
                JSONObject me = r.me(), s = need("sparring", "id", r.s("sparring_id"), "陪练不存在");
                add("reserves", "id", obj("member", id(me), "sparring_id", s.optString("id"), "mobile", phone(r.s("mobile").trim()),
                        "message", r.s("message").trim(), "time", now()));
                set(s, "reservation", s.optInt("reservation") + 1);
                yield ok("msg", "预约成功");
            }
            case "getUploadToken" -> {
                r.me();
                yield ok("token", token());
            }
            case "applySparring" -> {
                JSONObject me = r.me();
                for (String k : new String[]{"name", "mobile", "real_name", "id_card"}) if (r.s(k).trim().isEmpty()) throw fail("请填写完整信息");
                JSONArray certificate = json(r.s("certificate").isEmpty() ? "[]" : r.s("certificate"));
                if (certificate.length() == 0) throw fail("请上传资质证书");
                add("applications", "id", obj("member", id(me), "name", r.s("name").trim(), "mobile", phone(r.s("mobile").trim()),
                        "real_name", r.s("real_name").trim(), "id_card", r.s("id_card").trim(), "certificate", certificate,
                        "mem_sex", r.i("mem_sex", 1), "time", now()));
                yield ok("msg", "申请已提交，请等待审核");
            }
            default -> null;
        };
    }

    private static JSONObject keys() {
        return GymServer.state.optJSONObject("upload");
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(keys().optString("sk").getBytes(UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(UTF_8)));
    }

    /** An upload token as the Qiniu form upload takes it: ak:sign:policy. */
    static String token() {
        try {
            String policy = Base64.getUrlEncoder().encodeToString(obj("scope", keys().optString("scope"), "deadline", 2145830400).toString().getBytes(UTF_8));
            return keys().optString("ak") + ":" + sign(policy) + ":" + policy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean tokenOk(String token) {
        try {
            String[] p = token.split(":");
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(p[2]), UTF_8));
            return p.length == 3 && p[0].equals(keys().optString("ak")) && p[1].equals(sign(p[2]))
                    && policy.optString("scope").equals(keys().optString("scope")) && policy.optLong("deadline") > now();
        } catch (Exception e) {
            return false;
        }
    }
}
